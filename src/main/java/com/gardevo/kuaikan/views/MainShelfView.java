/*
 * Shows the user's novels in a NovelShelfView and switches between a normal mode, where tapping a
 * book asks the host to open it, and an edit mode, where each row shows a delete button.
 * NovelAdapter binds each Novel to a recycled row through a ViewHolder. Covers come straight from
 * the shared CacheStore when already cached; otherwise a CoverLoadTask is queued on a background
 * LooperThread and its result is posted back to the UI thread. The mode field is shared by the
 * listeners and the adapter: each mode change calls notifyDataSetChanged so rows rebind with or
 * without the delete button, and posts a message to the host.
 */
package com.gardevo.kuaikan.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.cache.CacheStore;
import com.gardevo.kuaikan.cache.Novel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class MainShelfView extends MainPartView implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Fetches one novel's cover from the cache on the loader thread and passes it, with this task,
	 * to a CoverSetter.
	 */
	final class CoverLoadTask implements Runnable
	{
		Novel novel;
		ViewHolder holder;
		Bitmap bitmap;
		
		public CoverLoadTask(Novel novel, ViewHolder holder, Bitmap bitmap) {
			this.novel = novel;
			this.holder = holder;
			this.bitmap = bitmap;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public final void run() {
			// Returns quietly when the novel or holder is missing or when no cache was obtained.
			if (null == novel || null == holder || null == coverCache) return;
			
			// 读取封面并交给界面线程显示
			final Bitmap cover = coverCache.getCover(novel);
			// View.post queues the setter on the UI thread, because Android views may only be
			// changed on the thread that owns them.
			post(new CoverSetter(this, cover));
		}
	};
	
	/**
	 * Worker thread with its own Looper; runnables posted to it run one at a time, in posting
	 * order, off the UI thread.
	 */
	static final class LooperThread extends Thread
	{
		private LooperThread() {
			super();
		}
		
		public final void post(Runnable runnable) {
			// handler is only set once run() has prepared the looper, so runnables posted before
			// then are dropped rather than queued.
			if (runnable != null && handler != null) {
				handler.post(runnable);
			}
		}

		public final void postRefresh() {
			if (handler != null) {
				final Runnable runnable = new RefreshTask(this);
				handler.post(runnable);
			}
		}

		/* (non-Javadoc)
		 * @see java.lang.Thread#run()
		 */
		@Override
		public final void run() {
			// The order is required: a Handler built without arguments binds to the current
			// thread's Looper, which must already exist, and loop() then blocks, serving the queue
			// until the looper quits.
			Looper.prepare();
			handler = new Handler();
			Looper.loop();
		}
		
		private Handler handler;
	};
	
	/**
	 * Supplies shelf rows from a list of novels; it owns the default cover bitmap and a loader
	 * thread, both created once per adapter.
	 */
	final class NovelAdapter extends BaseAdapter
	{
		public NovelAdapter(Context context, List<Novel> novels) {
			this.context = context;
			this.novels = novels;
			
			final Resources resources = getResources();
			defaultCover = BitmapFactory.decodeResource(resources, R.drawable.novel_cover_bg);
			
			loaderThread = new LooperThread();
			// The thread starts at once, but cover tasks posted before its handler exists are
			// dropped by LooperThread.post.
			loaderThread.start();
		}

		public final void setNovels(List<Novel> novels) {
			this.novels = novels;
			// Rebinds the visible rows from the new list; a null list shows an empty shelf.
			notifyDataSetChanged();
		}
		
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public final int getCount() {
			// A null list counts as empty, so getItem then returns null for every position.
			return (null == novels ? 0 : novels.size());
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public final Object getItem(int position) {
			return (position < 0 || position >= getCount() ? null : novels.get(position));
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public final long getItemId(int position) {
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Stays null, and is returned as null, when the position has no novel or the context
			// is missing.
			View view = null;

			// 获取数据
			final Novel novel = (Novel)getItem(position);
			if (null != novel && null != context) {
				ViewHolder holder;
				// A row is inflated only when no recycled view is offered; the ViewHolder stored
				// as its tag avoids repeating findViewById when the row is reused.
				if (null == convertView) {
					view = View.inflate(context, R.layout.book_shelf_item, null);
					
					final AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					view.setLayoutParams(params);
					
					// 设置布局
					holder = new ViewHolder();
					holder.cover = (ImageView)view.findViewById(R.id.novel_cover);
					holder.nameView = (TextView)view.findViewById(R.id.novel_name);
					holder.authorView = (TextView)view.findViewById(R.id.novel_author);
					holder.updateTimeView = (TextView)view.findViewById(R.id.novel_update_time);
					holder.updateCountView = (TextView)view.findViewById(R.id.novel_update_count);
					holder.deleteButton = (Button)view.findViewById(R.id.novel_delete_button);
					holder.updateTimeBg = (ImageView)view.findViewById(R.id.novel_update_time_bg);
					
				    // 扩展删除按钮的点击区域 (10, 10, 30, 30)
				    final Rect delegateRect = new Rect();
				    holder.deleteButton.getHitRect(delegateRect);
				    // Starts from the button's current hit rect, moves the top and left edges 10
				    // px inward and the right and bottom edges 30 px outward, and routes touches
				    // in that area of the row to the button.
				    delegateRect.top += 10;
				    delegateRect.left += 10;
				    delegateRect.right += 30;
				    delegateRect.bottom += 30;
				    final TouchDelegate touchDelegate = new TouchDelegate(delegateRect, holder.deleteButton);
				    view.setTouchDelegate(touchDelegate);
					
					view.setTag(holder);
				} else {
					view = convertView;
					holder = (ViewHolder)view.getTag();
				}
				
				// 记录数据
				holder.novel = novel;
				
				if (novel.hasCover) {
					// A cached cover is shown at once with the name and author text hidden; an
					// uncached one is loaded by the loader thread, so the cache lookup never runs
					// on the UI thread.
					if (coverCache.isCoverCached(novel)) {
						final Bitmap cover = coverCache.getCover(novel);
						holder.cover.setImageBitmap(cover);
						holder.nameView.setVisibility(View.GONE);
						holder.authorView.setVisibility(View.GONE);
					} else {
						// 更新封面
						final Runnable runnable = new CoverLoadTask(novel, holder, defaultCover);
						loaderThread.post(runnable);
					}
				} else {
					// 更新封面
					holder.cover.setImageBitmap(defaultCover);
					holder.nameView.setText(novel.name);
					holder.authorView.setText(novel.author);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.authorView.setVisibility(View.VISIBLE);
				}
				
				// 更新数据
				if (novel.hasUpdate && novel.updateCount > 0) {
					// A count of 10 or more uses the "more" string with 9, so 12 shows the
					// more-than-9 text; counts from 1 to 9 show the exact number, so 3 shows 3.
					if (novel.updateCount >= 10) {
						holder.updateCountView.setText(context.getResources().getString(R.string.novel_update_count_more, 9));
					} else {
						holder.updateCountView.setText(context.getResources().getString(R.string.novel_update_count, novel.updateCount));
					}
					
					// 显示最后更新时间
					holder.updateTimeView.setVisibility(View.GONE);
					holder.updateTimeBg.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(novel.updateTime)) {
						String text = formatUpdateTime(novel.updateTime);
						if (text != null) {
							holder.updateTimeView.setText(text);
							holder.updateTimeView.setVisibility(View.VISIBLE);
							holder.updateTimeBg.setVisibility(View.VISIBLE);
						}
					}
					
					holder.updateCountView.setVisibility(View.VISIBLE);
				} else {
					// With no new chapters, all three update views are hidden.
					holder.updateTimeView.setVisibility(View.GONE);
					holder.updateTimeBg.setVisibility(View.GONE);
					holder.updateCountView.setVisibility(View.GONE);
				}
				
				// 绑定编辑动画
				switch (mode) {
				// Normal mode stops any animation running on the row and hides the delete button.
				case 0:
					view.clearAnimation();
					holder.deleteButton.setVisibility(View.GONE);
					break;
					
				case 1:
					holder.deleteButton.setVisibility(View.VISIBLE);
					// A new listener is made on every bind, so the button acts on the novel this
					// row now shows.
					holder.deleteButton.setOnClickListener(new DeleteClickListener(this, convertView, novel));
					break;
				}
			}
			
			return view;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#finalize()
		 */
		@Override
		protected final void finalize() throws Throwable {
			super.finalize();
			
			// When the adapter is finalized, it posts a refresh task to its loader thread.
			loaderThread.postRefresh();
		}
		
		/** 
		 * @param datetime
		 * @return string when success otherwise null
		 */
        private String formatUpdateTime(String datetime) {
            // Parses a "yyyy-MM-dd HH:mm:ss" time in the default time zone and picks the first
            // band that fits the seconds elapsed since then. The bands are seconds, minutes,
            // hours, days under a week, month and day within this year, an invalid text for 1970,
            // and otherwise the full date. For example, 90 s gives the minute string with 1, and
            // 5400 s gives the hour string with 1.
            String str = null;

            // 格式化时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // 解析小说更新时间
            long updateTime = 0;
            try {
				updateTime = sdf.parse(datetime).getTime();
			} catch (ParseException e) {
				// Unparseable text gives null, and the caller then keeps the time views hidden.
				return str;
			}
            
            // 获取当前系统时间
            long currentTime = System.currentTimeMillis();
            
            // 计算时间差
            long span = (currentTime - updateTime) / 1000;

            // Calendar months are 0-based, hence the +1; the same Calendar is reused to read the
            // current year.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(updateTime);
            int updateYear = calendar.get(Calendar.YEAR);
            int updateMonth = calendar.get(Calendar.MONTH) + 1;
            int updateDay = calendar.get(Calendar.DAY_OF_MONTH);
            
            calendar.setTimeInMillis(currentTime);
            int currentYear = calendar.get(Calendar.YEAR);

            // A time later than now gives a negative span, which lands in the seconds band.
            if (span < 60)          // 小于 60 秒
                str = context.getResources().getString(R.string.relative_time_second, span);
            else if (span < 3600)   // 小于 1 小时
                str = context.getResources().getString(R.string.relative_time_minute, span / 60);
            else if (span < 86400)  // 小于 1 天
                str = context.getResources().getString(R.string.relative_time_hour, span / 60 / 60);
            else if (span < 604800) // 小于 1 周
                str = context.getResources().getString(R.string.relative_time_day, span / 60 / 60 / 24);
            else if (updateYear == currentYear)   // 当年
                str = context.getResources().getString(R.string.relative_time_month, updateMonth, updateDay);
            else if (updateYear == 1970)
                str = context.getResources().getString(R.string.relative_time_invalid);
            else   // 非当年
                str = context.getResources().getString(R.string.relative_time_year, updateYear, updateMonth, updateDay);

            return str;
        }
        
        /**
         * Used for inflating rows and looking up strings; when it is null, getView returns null.
         */
        private Context context;
        
        private List<Novel> novels;
        
        private Bitmap defaultCover;
        
        private LooperThread loaderThread;
	};
	
	/**
	 * Cached child views of one shelf row plus the novel the row shows, stored as the row's tag.
	 */
	final class ViewHolder
	{
	    public ImageView cover;
        public TextView nameView;
        public TextView authorView;
        public TextView updateTimeView;
        public TextView updateCountView;
        public Button deleteButton;
	    public ImageView updateTimeBg;
        public Novel novel;
	};
	
	@Override
	public void handleResult(byte[] bytes, int messageId, int result) {
		// For message 0x1111, it always posts 1288 and opens the selected novel only when result
		// is 0; every message then reaches the superclass.
		switch (messageId) {
		case 0x1111:
			postMessage(1288, null);
			if (0 == result) {
				loadSelectedNovel();
			}
			break;
		}

		super.handleResult(bytes, messageId, result);
	}

	@Override
	public final void onShow() {
		// Each time the shelf is shown, its covers are reloaded.
		super.onShow();
		// 重新加载书架
		loadCovers();
	}

	@Override
	public final void onEvent(int group, int key) {
	}
	
	public MainShelfView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Methods that need the cache skip their work when this is null.
		coverCache = CacheStore.getInstance(getContext());
	}

    /* (non-Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // 查找书架控件
        novelShelf = (NovelShelfView)findViewById(R.id.novel_shelf);
        // The layout must contain the novel_shelf child, and this view receives its item clicks,
        // long clicks and scroll events.
        novelShelf.setOnItemClickListener(this);
        novelShelf.setOnItemLongClickListener(this);
        novelShelf.setOnScrollListener(this);
        
        // 初始化动画
        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    }
	
	/* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // A plain click ends edit mode; in normal mode it does nothing.
        switch (mode) {
        case 1:
            exitEditMode();
            break;
            
        default:
            break;
        }
    }

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (mode) {
		case 0:
		    // Opening a novel needs mounted external storage; when it is missing, 1294 is posted
		    // and nothing opens.
		    if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
		        // 外部存储不可用
		        postMessage(1294, null);
		    } else {
    			Novel novel = (Novel)adapter.getItem(position);
    			if (null != novel) {
    				postMessage(1282, novel);
    			}
		    }
			break;
			
		case 1:
            // In edit mode, tapping any item only ends edit mode.
            exitEditMode();
			break;
			
		default:
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		switch (mode) {
		case 0:
	        // A long press in normal mode enters edit mode and rebinds the rows so each shows its
	        // delete button. Returning true consumes the press, so no item click follows. In edit
	        // mode, it returns false.
	        mode = 1;
	        adapter.notifyDataSetChanged();
	        postMessage(1286, null);
	        
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/* (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	public final int getMode() {
		return mode;
	}
	
	public final void exitEditMode() {
		// Rebinding in mode 0 hides the delete buttons and clears the row animations.
		mode = 0;
		adapter.notifyDataSetChanged();
		postMessage(1287, null);
	}
	
	public final void reloadShelf() {
	    loadCovers();
	}

	/**
	 * Skipped when no cache was obtained; each call starts a new LoadCoversTask for this view.
	 */
	final void loadCovers() {
		if (coverCache != null) {
		    final Object object = new Object();
		    new LoadCoversTask(this).execute(object);
		}
	}
	
	public final void loadPendingNovel() {
	    if (pendingNovel != null) {
	        loadSelectedNovel();
	    }
	}
	
	/**
	 * Needs both a pending novel and the cache; when both are present, it starts a
	 * LoadSelectedNovelTask for this view.
	 */
	public final void loadSelectedNovel() {
	    if (pendingNovel != null && coverCache != null) {
	        final Object object = new Object();
	        new LoadSelectedNovelTask(this).execute(object);
	    }
	}
	
	NovelShelfView novelShelf;
	
	NovelAdapter adapter;
	
	/**
	 * 0 为普通模式，1 为编辑模式
	 */
	int mode;
	
	/**
	 * Shared cover cache, read by getView on the UI thread and by CoverLoadTask on the loader
	 * thread.
	 */
	CacheStore coverCache;
	
	/**
	 * The novel waiting to be opened; loadPendingNovel and loadSelectedNovel do nothing while it
	 * is null.
	 */
	Novel pendingNovel;
	
	Animation fadeOutAnimation;
	
	View placeholderView;
}
