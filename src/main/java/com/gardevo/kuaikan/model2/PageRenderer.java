/*
 * Splits a cached chapter into pages and draws one page at a time, with the chapter name above and
 * battery, clock and page number below. paginate turns the text into page start offsets, and
 * drawPage redraws a page by breaking lines the same way. The front canvas shows the current page,
 * nextPage and prevPage draw a preview on the back one, and turnPage or open move the position.
 * Uncached chapters are downloaded first. The front canvas must be set before any chapter loads,
 * because paging measures it.
 */
package com.gardevo.kuaikan.model2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.download.CatalogDownloader;
import com.gardevo.kuaikan.download.DownloadTask;
import com.gardevo.kuaikan.model.ChapterContent;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.settings.PrereadSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 阅读页排版和绘制：从章节缓存读出章节正文，按页面大小、字号和字体分页，
 * 把页眉(章节名)、正文和页脚(电量、时间、页码)画到前后两块画布上。
 * 阅读位置为章节ID、章内页码和该页首字在正文中的偏移；字号或页面大小改变后按偏移找回所在页。
 * 章节未缓存时先下载再打开。
 */
public final class PageRenderer {

	public interface PageRenderListener {
		/**
		 * 1:页面已画好
		 */
		void onPagingStateChanged(int state);

		/**
		 * code 1:章节未缓存，正在下载(保持加载提示); 2:翻页进入了新章节
		 */
		void onChapterTurn(int chapterId, int code);

		void onChapterLoadError();
	}

	/**
	 * 一个已分页的章节
	 */
	private static final class ChapterPages {
		int id;
		String name;
		String url;
		String site;
		String text;
		/**
		 * Always holds 0 at index 0 and rises from there; its length is the page count.
		 */
		int[] starts; //各页首字的偏移
	}

	/**
	 * The download's callbacks reach the renderer through this main-looper handler, so a fetched
	 * chapter is opened on the main thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private PageRenderListener listener = null;

	private Canvas frontCanvas = null;
	private Canvas backCanvas = null;

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private float fontSize;
	private int textColor = Color.BLACK;
	private int statusColor = Color.BLACK;
	private int backgroundColor = Color.WHITE;
	private Bitmap backgroundBitmap = null;
	/**
	 * -1 means unknown, and the footer then shows no battery level.
	 */
	private int batteryLevel = -1;

	private String bookName = null;
	private String bookId = null;
	private int serialNum = 0;

	//阅读位置，章节未载入时为要打开的位置
	private int chapterId = 0;
	private int pageIndex = 0;
	private int offset = 0;
	/**
	 * Null while nothing is shown or a download is pending; the getters then fall back to the
	 * pending fields above.
	 */
	private ChapterPages current = null;

	public PageRenderer(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		density = metrics.density;
		statusPaint.setTextSize(12 * metrics.scaledDensity);
		fontSize = 18 * metrics.scaledDensity;
		textPaint.setTextSize(fontSize);
	}

	public void setListener(PageRenderListener listener) {
		this.listener = listener;
	}

	public void setCanvases(Canvas front, Canvas back) {
		frontCanvas = front;
		backCanvas = back;
	}

	public void setFrontBitmap(Bitmap bitmap) {
		frontCanvas = new Canvas(bitmap);
	}

	public void setBackBitmap(Bitmap bitmap) {
		backCanvas = new Canvas(bitmap);
	}

	public void setBookInfo(String name, String resourceId, int serialNum) {
		this.bookName = name;
		this.bookId = resourceId;
		this.serialNum = serialNum;
	}

	public void setFontSize(float size) {
		fontSize = size;
		textPaint.setTextSize(size);
		updateLayout();
	}

	/**
	 * @param type 0:默认(衬线)字体; 1:系统字体
	 */
	public void setFontType(int type) {
		textPaint.setTypeface(type == 0 ? Typeface.SERIF : Typeface.DEFAULT);
		updateLayout();
	}

	public void setTextColor(int color) {
		textColor = color;
		statusColor = color;
		refresh();
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
		backgroundBitmap = null;
		statusColor = textColor;
		refresh();
	}

	public void setBackground(Bitmap bitmap, int statusColor) {
		backgroundBitmap = bitmap;
		this.statusColor = statusColor;
		refresh();
	}

	/**
	 * 换上按新页面大小缩放的纸张；纯色背景(护眼、夜间)时不换
	 */
	public void setBackgroundBitmap(Bitmap bitmap) {
		if (backgroundBitmap != null) {
			backgroundBitmap = bitmap;
			refresh();
		}
	}

	public void setBatteryLevel(int level) {
		batteryLevel = level;
		refresh();
	}

	public void setPageSize(int width, int height) {
		// The page size is read from frontCanvas, so the new front bitmap must be set before this
		// call.
		updateLayout();
	}

	public void reload() {
		updateLayout();
	}

	/**
	 * 按当前页面大小、字号和字体重新分页，保持当前页首字所在的页
	 */
	public void updateLayout() {
		if (current != null) {
			// Remembers the first character of the shown page and, after repaging, picks the page
			// that now holds it. With old starts [0, 300, 600] on page 2 and new starts [0, 220,
			// 440, 660], pos 600 falls in page 2, which now starts at 440.
			int pos = current.starts[pageIndex];
			current.starts = paginate(current.text);
			pageIndex = findPage(current, 0, pos);
		}
		refresh();
	}

	/**
	 * 把当前页重画到前画布
	 */
	public void refresh() {
		if (current != null && frontCanvas != null) {
			drawPage(frontCanvas, current, pageIndex);
		}
	}

	public void openPage(int chapterId, int page, int offset) {
		open(chapterId, page, offset, false);
	}

	/**
	 * @param turned 是否由翻页进入该章节(是则通知onChapterTurn)
	 */
	private void open(int chapterId, int page, int offset, boolean turned) {
		// The position is stored first, so turnPage and getReadOffset still know the target if the
		// chapter has to be downloaded.
		this.chapterId = chapterId;
		this.pageIndex = page;
		this.offset = offset;
		ChapterPages chapter = loadChapter(chapterId);
		if (chapter == null) {
			fetchChapter(chapterId, page, offset, turned);
		} else {
			show(chapter, findPage(chapter, page, offset), turned);
		}
	}

	/**
	 * 重新读入章节(如换源后)，以chapterName为章节名
	 */
	public void openChapter(int chapterId, int page, int offset, String chapterName) {
		current = null;
		openPage(chapterId, page, offset);
		// current is set here only when the chapter was cached and shown at once; if a download
		// started, chapterName is not applied.
		if (current != null && chapterName != null) {
			current.name = chapterName;
			refresh();
		}
	}

	/**
	 * 开始翻页：前画布为当前页
	 */
	public void beginTurn() {
		refresh();
	}

	/**
	 * 把下一页画到后画布，当前页是本章末页时画下一章(已缓存时)的首页
	 */
	public boolean nextPage() {
		// Only draws a preview on the back canvas; pageIndex and current stay as they are until
		// turnPage. A neighbouring chapter that is not cached gives false and is not fetched here.
		if (current == null) return false;
		if (pageIndex + 1 < current.starts.length) {
			drawPage(backCanvas, current, pageIndex + 1);
			return true;
		}
		ChapterPages next = loadChapter(current.id + 1);
		if (next == null) return false;
		drawPage(backCanvas, next, 0);
		return true;
	}

	/**
	 * 把上一页画到后画布，当前页是本章首页时画上一章(已缓存时)的末页
	 */
	public boolean prevPage() {
		if (current == null) return false;
		if (pageIndex > 0) {
			drawPage(backCanvas, current, pageIndex - 1);
			return true;
		}
		// Chapter ids start at 1, so no chapter comes before 1.
		ChapterPages prev = current.id > 1 ? loadChapter(current.id - 1) : null;
		if (prev == null) return false;
		drawPage(backCanvas, prev, prev.starts.length - 1);
		return true;
	}

	/**
	 * 翻到下一页(flag 2)或上一页(flag 1)，必要时进入相邻章节(未缓存时先下载)。
	 * 章节未能载入时重新打开要打开的位置。加载提示由调用方按showProgress显示。
	 */
	public void turnPage(int flag, boolean showProgress) {
		// While a download is pending, a turn retries the pending position, which fetches again if
		// the chapter is still not cached.
		if (current == null) {
			openPage(chapterId, pageIndex, offset);
			return;
		}
		int target = flag == 2 ? pageIndex + 1 : pageIndex - 1;
		if (target >= 0 && target < current.starts.length) {
			pageIndex = target;
			refresh();
		} else if (flag == 2) {
			open(current.id + 1, 0, 0, true);
		} else if (current.id > 1) {
			// Integer.MAX_VALUE with offset 0 makes findPage clamp to the last page of the
			// previous chapter. A backward turn on the first page of chapter 1 does nothing.
			open(current.id - 1, Integer.MAX_VALUE, 0, true);
		}
	}

	public boolean isFirstPage() {
		return chapterId <= 1 && pageIndex == 0;
	}

	public boolean isLastPage() {
		return current != null && chapterId >= serialNum && pageIndex == current.starts.length - 1;
	}

	public int getChapterId() {
		return chapterId;
	}

	public int getReadPage() {
		return pageIndex;
	}

	public int getReadOffset() {
		// The start offset of the shown page, or the pending offset while nothing is shown.
		return current != null ? current.starts[pageIndex] : offset;
	}

	public String getChapterName() {
		return current != null ? current.name : null;
	}

	/**
	 * 当前章节的来源网站
	 */
	public String getSourceId() {
		return current != null ? current.site : null;
	}

	/**
	 * 当前章节的原网页地址
	 */
	public String getOriginalUrl() {
		return current != null ? current.url : null;
	}

	private void show(ChapterPages chapter, int page, boolean turned) {
		current = chapter;
		chapterId = chapter.id;
		pageIndex = page;
		// Keeps offset in step with the page actually shown, so a later reopen lands on the same
		// text.
		offset = chapter.starts[page];
		refresh();
		if (listener != null) {
			if (turned) listener.onChapterTurn(chapter.id, 2);
			listener.onPagingStateChanged(1);
		}
	}

	/**
	 * 下载从chapterId起的若干章，完成后打开(仍是要打开的章节时)，仍未缓存则报告载入失败
	 */
	private void fetchChapter(final int id, final int page, final int pos, final boolean turned) {
		if (listener != null) listener.onChapterTurn(id, 1);
		DownloadTask task = new DownloadTask();
		task.resourceId = bookId;
		task.title = bookName;
		task.total = serialNum;
		// The download starts at this chapter and takes up to the preread count of chapters.
		task.maxCount = PrereadSettings.getPrereadCount();
		task.serialId = id;
		task.status = 0;
		task.listener = new DownloadTask.TaskListener() {
			@Override
			public void onStart(DownloadTask task, int progress) {
			}

			@Override
			public void onProgress(DownloadTask task, int progress) {
			}

			@Override
			public void onFinish(DownloadTask task, int progress) {
				// Success and failure both just reload from the cache, so the outcome depends on
				// whether the chapter landed there.
				openFetched();
			}

			@Override
			public void onError(DownloadTask task, int progress, String message) {
				openFetched();
			}

			private void openFetched() {
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (current != null || chapterId != id) return; //已打开了别的位置
						ChapterPages chapter = loadChapter(id);
						if (chapter != null) {
							show(chapter, findPage(chapter, page, pos), turned);
						} else if (listener != null) {
							listener.onChapterLoadError();
						}
					}
				});
			}
		};
		// While current is null, nextPage and prevPage return false and turnPage retries, until
		// openFetched shows the chapter.
		current = null;
		HttpExecutor.submitRunnable(new CatalogDownloader(task));
	}

	private ChapterPages loadChapter(int id) {
		ChapterContent content = ChapterCache.getInstance().loadChapter(bookId, id);
		// Returns null for a chapter that is missing from the cache or has no text, which makes
		// callers fetch it or refuse.
		if (content == null || content.serialContent == null) return null;
		ChapterPages chapter = new ChapterPages();
		chapter.id = id;
		chapter.name = content.serialName;
		chapter.url = content.serialUrl;
		chapter.site = content.siteName;
		chapter.text = content.serialContent;
		chapter.starts = paginate(chapter.text);
		return chapter;
	}

	/**
	 * offset大于0时取其所在页，否则取第page页(超出时为末页)
	 */
	private static int findPage(ChapterPages chapter, int page, int offset) {
		// Example: starts [0, 500, 1000] with offset 700 stop at index 1, because 1000 > 700; page
		// 9 with offset 0 clamps to 2.
		int last = chapter.starts.length - 1;
		if (offset > 0) {
			int index = 0;
			while (index < last && chapter.starts[index + 1] <= offset) index++;
			return index;
		}
		return Math.max(0, Math.min(page, last));
	}

	private float margin() {
		return 16 * density;
	}

	private float lineHeight() {
		return fontSize * 1.5f;
	}

	private float textTop() {
		// The header band is the top margin, one status line and half a margin; linesPerPage
		// reserves the same band at the bottom for the footer.
		return margin() + statusPaint.getTextSize() + margin() / 2;
	}

	private int linesPerPage() {
		float height = frontCanvas.getHeight() - 2 * textTop();
		return Math.max(1, (int) (height / lineHeight()));
	}

	private int[] paginate(String text) {
		ArrayList<Integer> starts = new ArrayList<Integer>();
		// Page 0 always starts at 0, so even empty text gives one page.
		starts.add(0);
		int lines = linesPerPage();
		float width = frontCanvas.getWidth() - 2 * margin();
		int pos = 0;
		int count = 0;
		while (pos < text.length()) {
			pos = nextLine(text, pos, width);
			// A new page starts only if text remains, so no empty trailing page is made.
			if (++count == lines && pos < text.length()) {
				starts.add(pos);
				count = 0;
			}
		}
		int[] result = new int[starts.size()];
		for (int i = 0; i < result.length; i++) result[i] = starts.get(i);
		return result;
	}

	/**
	 * 从start起排一行，返回下一行的起点(跳过段尾的换行)
	 */
	private int nextLine(String text, int start, float width) {
		int paragraphEnd = text.indexOf('\n', start);
		if (paragraphEnd < 0) paragraphEnd = text.length();
		// An empty paragraph still takes a whole line.
		if (paragraphEnd == start) return start + 1;
		// At least one character goes on each line, so a character wider than the line cannot
		// stall the loop.
		int count = Math.max(1, textPaint.breakText(text, start, paragraphEnd, true, width, null));
		int end = start + count;
		// Example: "ab\ncd" from 0, with room for both letters, gives count 2 and end 2, which
		// equals paragraphEnd, so the next line starts at 3, past the newline.
		return end < paragraphEnd ? end : Math.min(paragraphEnd + 1, text.length());
	}

	private void drawPage(Canvas canvas, ChapterPages chapter, int page) {
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// A recycled bitmap falls back to the solid colour; otherwise the bitmap is stretched over
		// the whole page.
		if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
			canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, width, height), null);
		} else {
			canvas.drawColor(backgroundColor);
		}

		float margin = margin();
		float statusSize = statusPaint.getTextSize();
		statusPaint.setColor(statusColor);
		statusPaint.setTextAlign(Paint.Align.LEFT);
		if (chapter.name != null) canvas.drawText(chapter.name, margin, margin + statusSize, statusPaint);

		textPaint.setColor(textColor);
		String text = chapter.text;
		int pos = chapter.starts[page];
		float y = textTop() + fontSize;
		float lineWidth = width - 2 * margin;
		// Repeats paginate's line breaking with the same line count, so the page ends exactly at
		// the next start. That holds only if both canvases have the front canvas's size, since
		// paginate measures only the front one.
		for (int i = linesPerPage(); i > 0 && pos < text.length(); i--) {
			int next = nextLine(text, pos, lineWidth);
			int end = next > pos && text.charAt(next - 1) == '\n' ? next - 1 : next;
			canvas.drawText(text, pos, end, margin, y, textPaint);
			y += lineHeight();
			pos = next;
		}

		float footer = height - margin;
		if (batteryLevel >= 0) canvas.drawText("电量" + batteryLevel + "%", margin, footer, statusPaint);
		statusPaint.setTextAlign(Paint.Align.CENTER);
		// The clock is formatted at draw time, so it shows the time of the last redraw.
		canvas.drawText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), width / 2f, footer,
				statusPaint);
		statusPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText((page + 1) + "/" + chapter.starts.length, width - margin, footer, statusPaint);
	}
}
