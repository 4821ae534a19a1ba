/*
 * Drives ReadActivity through page turns, saved progress, font size, colour modes, volume keys,
 * orientation, load errors and the prefetch setting. Books come from cachedBook and shelfBook,
 * which write two 30-line chapters into ChapterCache so no download is needed, or from
 * uncachedShelfBook, whose chapters the content server supplies. open builds the activity and
 * keeps its controller in a field, so tests can pause, stop and destroy it to make the reader save
 * progress. tap sends a down/up pair to pageView: a tap near the right edge turns forward, one
 * near the left edge turns back. NATIVE graphics mode makes pageView draw real pixels, so colours
 * and ink can be read from bitmaps.
 */
package com.gardevo.kuaikan;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.settings.PrereadSettings;
import com.gardevo.libs.pulltorefresh.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadActivityTest {
    /**
     * Book id shared by cachedBook, shelfBook and the no-argument open().
     */
    static final String BOOK = "1001";

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private ActivityController<ReadActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Only stored data is reset here, because each test builds its own shelf and cache.
        TestData.reset();
    }

    /** A book of two cached chapters, read up to the given chapter and page. */
    static CachedBook cachedBook(int chapter, int page) throws Exception {
        CachedBook book = new CachedBook();
        book.resourceId = BOOK;
        book.resourceName = "雪中行";
        // serialNum matches the two chapters saved below, and cacheLastChapterId 2 marks both of
        // them as cached.
        book.serialNum = 2;
        book.readStatus.serialId = chapter;
        book.readStatus.readPageNo = page;
        for (int id = 1; id <= 2; id++) {
            StringBuilder text = new StringBuilder();
            // Thirty lines per chapter is enough for chapter 1 to span more than two pages, which
            // the page-turn test asserts.
            for (int i = 0; i < 30; i++) {
                text.append("第").append(id).append("章第").append(i).append("段，天色渐晚，山路上行人稀少，远处传来几声钟响。\n");
            }
            JSONObject json = new JSONObject().put("serialid", id).put("serialname", "第" + id + "章")
                    .put("serialcontent", text).put("serialurl", "http://book.example/" + id).put("sitename", "书站");
            // Each chapter is stored as JSON text, keyed by book id and chapter id.
            ChapterCache.getInstance().saveChapter(BOOK, id, json.toString());
        }
        book.cacheLastChapterId = 2;
        return book;
    }

    /** A shelf book with nothing cached, its chapters to come from the content replacement. */
    private static void uncachedShelfBook(String id, String name, int chapters) {
        CachedBook book = new CachedBook();
        book.resourceId = id;
        book.resourceName = name;
        book.serialNum = chapters;
        BookShelfManager.getInstance().addBook(book);
    }

    static CachedBook shelfBook(int chapter, int page) throws Exception {
        CachedBook book = cachedBook(chapter, page);
        BookShelfManager.getInstance().addBook(book);
        BookShelfManager.getInstance().setProgress(BOOK, 2, 0);
        return book;
    }

    private ReadActivity open() {
        return open(BOOK);
    }

    private ReadActivity open(String bookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class).putExtra("resourceid", bookId);
        // The controller is kept so tests can drive the later lifecycle steps that make the reader
        // store its progress.
        controller = Robolectric.buildActivity(ReadActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    static void idle() {
        // idleFor advances the clock as well as running queued tasks, so delayed page-turn and
        // loading work completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(ReadActivity activity, float x) {
        // Down and up at the same x, 50 ms apart, form a tap rather than a swipe; x alone decides
        // the direction.
        long now = SystemClock.uptimeMillis();
        activity.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 200, 0));
        activity.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 200, 0));
        idle();
    }

    private static void next(ReadActivity activity) {
        tap(activity, activity.pageView.getWidth() - 10);
    }

    private static void previous(ReadActivity activity) {
        tap(activity, 10);
    }

    /** The screen colour at the page's top-left corner, outside any text. */
    private static int cornerColor(ReadActivity activity) {
        // Draws the whole view into an ARGB bitmap; pixel (3,3) lies in the margin, away from any
        // text.
        Bitmap shot = Bitmap.createBitmap(activity.pageView.getWidth(), activity.pageView.getHeight(),
                Bitmap.Config.ARGB_8888);
        activity.pageView.draw(new Canvas(shot));
        return shot.getPixel(3, 3);
    }

    /** The colour as the RGB_565 page bitmaps keep it. */
    private static int onPage(int colorRes) {
        // RGB_565 drops low colour bits, so the expected colour is passed through a 1×1 RGB_565
        // bitmap to match what the page actually draws.
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        pixel.eraseColor(RuntimeEnvironment.getApplication().getResources().getColor(colorRes));
        return pixel.getPixel(0, 0);
    }

    @Test
    public void openingAShelfBookDownloadsAndShowsItsSavedChapterAndPage() throws Exception {
        CachedBook book = new CachedBook();
        book.resourceId = "1001";
        book.resourceName = "青石镇夜话";
        book.serialNum = 8;
        book.readStatus.serialId = 2;
        book.readStatus.readPageNo = 1;
        BookShelfManager.getInstance().addBook(book);
        ReadActivity activity = open("1001");
        // The chapter is downloaded in the background, so the test waits until a chapter name is
        // set.
        waitFor(() -> activity.pageRenderer.getChapterName() != null);

        assertEquals(2, activity.pageRenderer.getChapterId());
        assertEquals(1, activity.pageRenderer.getReadPage());
        assertEquals("第二章 井边的灯笼", activity.pageRenderer.getChapterName());
        Bitmap shot = Bitmap.createBitmap(activity.pageView.getWidth(), activity.pageView.getHeight(),
                Bitmap.Config.ARGB_8888);
        activity.pageView.draw(new Canvas(shot));
        // Taking the corner pixel as the background, every second pixel in both directions (a
        // quarter of them) is compared; more than 1000 differing pixels means text was drawn, not
        // a blank page.
        int background = shot.getPixel(3, 3);
        int inked = 0;
        for (int y = 0; y < shot.getHeight(); y += 2) {
            for (int x = 0; x < shot.getWidth(); x += 2) {
                if (shot.getPixel(x, y) != background) inked++;
            }
        }
        assertTrue(inked > 1000);
    }

    @Test
    public void pagesTurnThroughTheChapterIntoTheNextAndNotBeforeTheFirst() throws Exception {
        shelfBook(1, 0);
        ReadActivity activity = open();

        // On the first page of the first chapter, turning back only shows a toast and the position
        // stays put.
        previous(activity);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.txt_first_page_tips),
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.pageRenderer.getChapterId());
        assertEquals(0, activity.pageRenderer.getReadPage());

        next(activity);
        assertEquals(1, activity.pageRenderer.getReadPage());
        // pages counts the forward taps from page 0; the loop stops on reaching chapter 2, or
        // after 50 taps. If chapter 1 has five pages, five taps reach chapter 2, so pages is 5 and
        // turning back lands on page 4, the last page of chapter 1.
        int pages = 1;
        while (activity.pageRenderer.getChapterId() == 1 && pages < 50) {
            next(activity);
            pages++;
        }
        assertEquals(2, activity.pageRenderer.getChapterId());
        assertEquals(0, activity.pageRenderer.getReadPage());
        assertTrue(pages > 2);

        previous(activity);
        assertEquals(1, activity.pageRenderer.getChapterId());
        assertEquals(pages - 1, activity.pageRenderer.getReadPage());
    }

    @Test
    public void leavingStoresTheChapterAndPageAndReopeningStartsThere() throws Exception {
        shelfBook(1, 0);
        ReadActivity activity = open();
        next(activity);
        next(activity);
        // The text offset after two turns is kept to check that reopening restores the exact
        // position, not only the page number.
        int offset = activity.pageRenderer.getReadOffset();
        controller.pause().stop().destroy();

        // Reloading the shelf from the database proves the page saved on destroy was persisted.
        TestData.rebuild(BookShelfManager.class);
        assertEquals(2, BookShelfManager.getInstance().getBookById(BOOK).readStatus.readPageNo);
        activity = open();
        assertEquals(1, activity.pageRenderer.getChapterId());
        assertEquals(2, activity.pageRenderer.getReadPage());
        assertEquals(offset, activity.pageRenderer.getReadOffset());
    }

    @Test
    public void largerFontPutsLessTextOnAPage() throws Exception {
        shelfBook(1, 0);
        ReadActivity activity = open();
        next(activity);
        int before = activity.pageRenderer.getReadOffset();

        TextView size = (TextView) activity.findViewById(R.id.tv_font_size);
        String level = size.getText().toString();
        activity.findViewById(R.id.btn_font_inc).performClick();
        activity.findViewById(R.id.btn_font_inc).performClick();
        assertNotEquals(level, size.getText().toString());
        int kept = activity.pageRenderer.getReadOffset(); //仍在读同一段文字
        // The page still starts inside text already shown: past the start of the chapter and at or
        // before the old offset.
        assertTrue(kept > 0 && kept <= before);

        // Going back to page 0 and then forward once measures where page 1 starts; with the bigger
        // font fewer characters fit, so it starts earlier.
        while (activity.pageRenderer.getReadPage() > 0) {
            previous(activity);
        }
        next(activity);
        assertTrue(activity.pageRenderer.getReadOffset() < before);
    }

    @Test
    public void nightModeAndBackgroundModeChangeThePageColours() throws Exception {
        shelfBook(1, 0);
        ReadActivity activity = open();
        int paper = cornerColor(activity);

        activity.findViewById(R.id.btn_night_setting).performClick();
        idle();
        // Night mode paints the night background colour; switching it off again brings back the
        // original paper colour.
        assertEquals(onPage(R.color.read_bg_night), cornerColor(activity));

        activity.findViewById(R.id.btn_night_setting).performClick();
        idle();
        assertEquals(paper, cornerColor(activity));
        activity.findViewById(R.id.rb_mode_huyan).performClick();
        idle();
        assertEquals(onPage(R.color.read_bg_huyan), cornerColor(activity));
    }

    @Test
    public void volumeKeysTurnPagesOnlyWhenTheSettingIsOn() throws Exception {
        shelfBook(1, 0);
        ReadActivity activity = open();
        // With the setting at its default, volume down turns the page and the key is consumed.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        idle();
        assertEquals(1, activity.pageRenderer.getReadPage());
        controller.pause().stop().destroy();

        // 0 switches volume-key page turning off; the page stays at 1, the position saved from the
        // first run.
        PreferenceManager.getInstance().putInt("enable_volumn_flip", 0);
        activity = open();
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertEquals(1, activity.pageRenderer.getReadPage());
        // The key is not consumed, so the system can still change the volume.
        assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void orientationButtonSwitchesAndTheChoiceIsKept() throws Exception {
        shelfBook(1, 0);
        ReadActivity activity = open();
        activity.findViewById(R.id.btn_horizontal_setting).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // After switching, the button offers the other orientation.
        assertEquals(activity.getString(R.string.read_bottom_vertical),
                ((TextView) activity.findViewById(R.id.btn_horizontal_setting)).getText().toString());
        controller.pause().stop().destroy();

        activity = open();
        // The landscape choice outlives destroy and reopen.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        activity.findViewById(R.id.btn_horizontal_setting).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void aBookReadFromItsDetailIsStillAddedAfterARecommendedBooksDetailWasOpenedFromTheReader() throws Exception {
        // Reads a book from its detail page, opens a recommended book's detail from the reader and
        // returns, then checks that leaving adds the first book (1001) and not the recommended one
        // (1003).
        BookDetailActivity detail = BookDetailActivityTest.openLoaded();
        detail.findViewById(R.id.btn_read).performClick();
        controller = Robolectric.buildActivity(ReadActivity.class, shadowOf(detail).getNextStartedActivity()).setup();
        ReadActivity activity = controller.get();
        waitFor(() -> activity.pageRenderer.getChapterName() != null);
        next(activity);
        activity.findViewById(R.id.iv_show_recommend).performClick();
        idle();
        ListView list = ((PullToRefreshListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list))
                .getRefreshableView();
        waitFor(() -> list.getAdapter().getCount() > 0);
        // A null view is passed because only the position, 0, is used to pick the first
        // recommendation.
        list.performItemClick(null, 0, 0);
        // The lifecycle calls follow the order of a real switch to another activity: the reader
        // pauses, the other starts and pauses, the reader resumes, and the other stops and is
        // destroyed.
        controller.pause();
        ActivityController<BookDetailActivity> other = Robolectric.buildActivity(BookDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        waitFor(() -> BookDetailActivityTest.text(other.get(), R.id.book_classify).length() > 0);
        other.pause();
        controller.resume();
        other.stop().destroy();

        next(activity);
        // Back shows a dialog asking to add the book to the shelf; its ok button adds the book and
        // finishes the reader.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.toast_add_book_shelf_ok), ShadowToast.getTextOfLatestToast());
        CachedBook added = BookShelfManager.getInstance().getBookById("1001");
        assertEquals("青石镇夜话", added.resourceName);
        // The added book's progress matches the reader's current chapter and page.
        assertEquals(activity.pageRenderer.getChapterId(), added.readStatus.serialId);
        assertEquals(activity.pageRenderer.getReadPage(), added.readStatus.readPageNo);
        assertFalse(BookShelfManager.getInstance().containsBook("1003"));
    }

    @Test
    public void aChapterThatCannotBeLoadedShowsTheErrorDialogWhoseCancelLeavesTheRetry() throws Exception {
        uncachedShelfBook("1001", "青石镇夜话", 8);
        // The network is down before the reader opens, so the first chapter load fails; the port
        // is restored before the retry.
        String port = ContentServerRule.networkDown();
        ReadActivity activity = open("1001");
        waitFor(() -> activity.errorTipsLayout.getVisibility() == View.VISIBLE);
        android.app.Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());

        error.findViewById(R.id.cancel_btn).performClick(); //取消
        assertFalse(error.isShowing());
        assertFalse(activity.isFinishing());
        // Cancel closes only the dialog; the error layout stays, so its retry button can reload
        // the chapter.
        assertEquals(View.VISIBLE, activity.errorTipsLayout.getVisibility());

        System.setProperty("http.proxyPort", port);
        activity.findViewById(R.id.btn_load_error_tips).performClick(); //重试
        waitFor(() -> activity.errorTipsLayout.getVisibility() == View.GONE);
        assertEquals("第一章 雨夜来客", activity.pageRenderer.getChapterName());
    }

    @Test
    public void theErrorDialogsHelpOpensTheHelpPage() throws Exception {
        // The server has no book with id 9999, so loading fails and the error dialog appears.
        uncachedShelfBook("9999", "无此书", 3);
        ReadActivity activity = open("9999");
        waitFor(() -> activity.errorTipsLayout.getVisibility() == View.VISIBLE);

        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(MianzeActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("help", help.getStringExtra("from"));
        // The dialog's ok button opens MianzeActivity with from=help and also finishes the reader.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void prefetchChoiceIsStoredForAShelfBook() throws Exception {
        shelfBook(1, 0);
        ReadActivity activity = open();
        activity.findViewById(R.id.btn_preread_setting).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Picks the third entry, position 2, which the assertion expects to store a prefetch count
        // of 10.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals(10, PrereadSettings.getPrereadCount());
    }
}
