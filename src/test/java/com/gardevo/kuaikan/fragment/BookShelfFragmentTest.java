/*
 * Drives the home screen's bookshelf page in Robolectric and checks the whole user flow. It covers
 * the first-run import question and the empty tips, opening a book, the long-click menu (share,
 * details, delete, download, fatten), pull-down updates and the search header. The static helpers
 * add shelf books to the BookShelfManager singleton before MainActivity starts, start the activity
 * and read rows straight from the list's adapter. BookShelfSyncManagerTest reuses these helpers.
 * Every helper that acts on a dialog idles the main looper afterwards, so posted work has run
 * before anything is asserted.
 */
package com.gardevo.kuaikan.fragment;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.BookDetailActivity;
import com.gardevo.kuaikan.CommonActivity;
import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.MainActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.ReadActivity;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.fragment.catalog.BookDeleteDialog;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.libs.pulltorefresh.PullToRefreshListView;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Robolectric runs each test in a fresh simulated Android environment, so activities, dialogs and
 * the main looper are all shadows that can be inspected.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfFragmentTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Before
    public void setUp() throws Exception {
        // TestData is reset and the download manager is rebuilt before each test, so no book or
        // download is left over from an earlier test.
        TestData.reset();
        TestData.rebuild(DownloadManager.class);
        // With the first-open flag off, startMain goes straight to the shelf. Only the first test
        // sets the flag back to true to see the import question.
        PreferenceManager.getInstance().putBoolean("key.is.first.open.app", false);
    }

    /**
     * The chapter count, last serial id and last serial number are all set to chapters. The
     * summary is the name followed by 的简介, which the share test looks for in the shared text.
     * finished sets finishFlag to 1, otherwise 0; the menu tests show this decides whether the
     * menu has 4 or 5 items.
     */
    public static CachedBook addBook(String id, String name, boolean finished, int chapters, String lastChapter) {
        CachedBook book = new CachedBook();
        book.resourceId = id;
        book.resourceName = name;
        book.finishFlag = finished ? 1 : 0;
        book.serialNum = chapters;
        book.lastSerialId = chapters;
        book.lastSerialNum = chapters;
        book.lastSerialName = lastChapter;
        book.summary = name + "的简介";
        BookShelfManager.getInstance().addBook(book);
        return book;
    }

    /**
     * setup() takes the activity through create, start and resume. Idling the main looper then
     * runs the work they posted, such as showing a dialog or filling the list.
     */
    public static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static BookShelfFragment shelf(MainActivity activity) {
        // FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" + position, so
        // this finds page 0. The lookup returns null if that page has not been created yet.
        return (BookShelfFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.home_pager + ":0");
    }

    public static ListView list(MainActivity activity) {
        // The pull-to-refresh widget wraps a plain ListView, and that inner list's adapter counts
        // the header and footer views along with the books.
        return ((PullToRefreshListView) activity.findViewById(R.id.listview_book)).getRefreshableView();
    }

    /** The row of the index-th book, built by the shelf's adapter. */
    static View row(MainActivity activity, int index) {
        ListView list = list(activity);
        ListAdapter adapter = list.getAdapter();
        // Headers come first in adapter positions, so with one header, book 0 is position 1. A
        // null convertView makes the adapter inflate a new row that reflects the current data.
        int position = list.getHeaderViewsCount() + index;
        return adapter.getView(position, null, list);
    }

    static int bookCount(MainActivity activity) {
        ListView list = list(activity);
        // For example, one header, one footer and two books give an adapter count of 4, and this
        // returns 4 − 1 − 1 = 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View header(MainActivity activity) {
        ListView list = list(activity);
        // Position 0 is the first header. When show_bs_search is on, that header is the search
        // bar.
        return list.getAdapter().getView(0, null, list);
    }

    /** The footer that holds the fatten area. */
    static View footer(MainActivity activity) {
        ListView list = list(activity);
        // The first position after the last book is the first footer; with one header and one book
        // that is position 2.
        return list.getAdapter().getView(list.getHeaderViewsCount() + bookCount(activity), null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void chooseMenuItem(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView items = (ListView) dialog.findViewById(R.id.lv_longclick_event);
        // The fresh item view, its position and an id equal to the position are passed, as a real
        // tap on that menu item would pass them.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void declinedFirstImportShowsTheEmptyTipsThatOpenTheBookCityAndShelfBooksShowTheirLatestChapter() {
        // Setting the flag back to true makes startMain show the import-from-server question.
        // Cancelling it leaves the shelf empty, so the empty tips appear.
        PreferenceManager.getInstance().putBoolean("key.is.first.open.app", true);
        MainActivity activity = startMain();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tips_import_bookshelf_from_server),
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.cancel_btn).performClick();
        View tips = activity.findViewById(R.id.empty_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        tips.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommonActivity.class.getName(), started.getComponent().getClassName());
        // The tips start CommonActivity with tag 2; SearchFragmentTest uses tag 1 for the search
        // page.
        assertEquals(2, started.getIntExtra("tag", 0));

        addBook("1001", "斗破苍穹", false, 20, "第二十章 落幕");
        // The refresh broadcast makes the shelf reload the book added after start. The looper idle
        // lets the receiver and the list update run.
        activity.sendBroadcast(new Intent("com.gardevo.kuaikan.action.REFRESH_BOOKSHELF"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, tips.getVisibility());
        assertEquals(1, bookCount(activity));
        View row = row(activity, 0);
        assertEquals("斗破苍穹", text(row, R.id.tv_book_name));
        assertTrue(text(row, R.id.tv_latest_chapter).contains("第二十章 落幕"));
    }

    @Test
    public void tappingABookOpensTheReaderForIt() {
        addBook("1001", "斗破苍穹", false, 20, "第二十章");
        MainActivity activity = startMain();

        // The row comes from the adapter, not from the list's laid-out children, so this click
        // only works if the adapter sets the listener on the row itself.
        row(activity, 0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1001", started.getStringExtra("resourceid"));
    }

    @Test
    public void menuOfAFinishedBookSharesShowsDetailsAndDeletes() throws Exception {
        addBook("1002", "完本小说", true, 20, "大结局");
        MainActivity activity = startMain();

        row(activity, 0).performLongClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_longclick_event);
        // A finished book's menu has 4 items: position 1 shares, 2 opens details, 3 deletes.
        assertEquals(4, items.getAdapter().getCount());

        chooseMenuItem(1);
        GridView grid = (GridView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.share_gridview);
        // The share dialog's first target is chosen. UMSocialService.sharedContent holds the text
        // that was sent, so the test checks it for the name and the summary built by addBook.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UMSocialService.sharedContent.contains("完本小说"));
        assertTrue(UMSocialService.sharedContent.contains("完本小说的简介"));

        // The row's more button opens the same menu.
        row(activity, 0).findViewById(R.id.btn_book_more).performClick();
        chooseMenuItem(2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1002", started.getStringExtra("resourceid"));

        row(activity, 0).performLongClick();
        chooseMenuItem(3);
        // Delete opens a dialog fragment tagged "delete_book". The book only goes once its ok
        // button is pressed.
        BookDeleteDialog delete = (BookDeleteDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("delete_book");
        assertNotNull(delete);
        delete.getDialog().findViewById(R.id.ok_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TestData.rebuild(BookShelfManager.class);
        assertFalse(BookShelfManager.getInstance().containsBook("1002"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_tips).getVisibility());
    }

    @Test
    public void menuOfAnUnfinishedBookDownloadsItAndFattensIt() throws Exception {
        addBook("1002", "雪落长安", false, 6, "第六章 风起");
        addBook("1003", "星海拾光", false, 12, "第十二章 新的航线");
        MainActivity activity = startMain();
        assertEquals(2, bookCount(activity));
        // The test does not fix the shelf order, so the first row's name decides which index
        // belongs to 雪落长安.
        int index = text(row(activity, 0), R.id.tv_book_name).equals("雪落长安") ? 0 : 1;

        row(activity, index).performLongClick();
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_longclick_event);
        // An unfinished book gets a 5-item menu: position 0 downloads and 3 fattens.
        assertEquals(5, items.getAdapter().getCount());
        chooseMenuItem(0);
        // Off Wi-Fi the download asks first.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // The row is rebuilt on every poll, so the progress text is always current; "已下载" marks
        // the end of the download.
        waitFor(() -> "已下载".equals(text(row(activity, index), R.id.tv_download_progress)));
        // The last cached chapter id is 6, the chapter count the book was added with.
        assertEquals(6, BookShelfManager.getInstance().getBookById("1002").cacheLastChapterId);

        row(activity, index).performLongClick();
        chooseMenuItem(3);
        // A fattened book leaves the list, so one row remains, and the footer counts the book
        // being fattened instead.
        assertEquals(1, bookCount(activity));
        assertEquals("星海拾光", text(row(activity, 0), R.id.tv_book_name));
        assertEquals("1本书正在养肥", text(footer(activity), R.id.tv_fatten_info));
    }

    @Test
    public void pullingDownAsksForEachUnfinishedBooksDetailAndShowsNewChapters() throws Exception {
        addBook("1003", "星海拾光", false, 10, "第十章");
        addBook("1001", "青石镇夜话", true, 5, "第五章");
        MainActivity activity = startMain();

        PullToRefreshListView view = (PullToRefreshListView) activity.findViewById(R.id.listview_book);
        // The drag is simulated: down at y = 10, then ten moves of 60 px each, 10 ms apart,
        // reaching y = 610, then up at t + 200. This pulls far enough to start the refresh.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 10 + 60 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 610, 0));
        // The lambda reads serialNum from the object fetched once before waiting. The wait
        // therefore only passes if the refresh updates that same instance in place, from 10 to 12.
        CachedBook updated = BookShelfManager.getInstance().getBookById("1003");
        waitFor(() -> updated.serialNum == 12);

        View row = row(activity, text(row(activity, 0), R.id.tv_book_name).equals("星海拾光") ? 0 : 1);
        assertTrue(text(row, R.id.tv_latest_chapter).contains("第十二章 新的航线"));
        // A book that gained chapters shows the new mark on its row.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_new_mark).getVisibility());
        // A finished book is not asked about.
        assertEquals(5, BookShelfManager.getInstance().getBookById("1001").serialNum);
    }

    @Test
    public void searchHeaderFiltersTheShelfAndClearRestoresIt() {
        // show_bs_search puts the search bar in the list's first header, which is what header()
        // reads.
        PreferenceManager.getInstance().putBoolean("show_bs_search", true);
        addBook("1001", "斗破苍穹", false, 20, "第二十章");
        addBook("1003", "武动乾坤", false, 20, "第二十章");
        MainActivity activity = startMain();

        View header = header(activity);
        ((EditText) header.findViewById(R.id.search_edit)).setText("乾坤");
        // The count is checked without idling the looper, so the filter must run inside the text
        // change itself.
        assertEquals(1, bookCount(activity));
        assertEquals("武动乾坤", text(row(activity, 0), R.id.tv_book_name));

        header.findViewById(R.id.btn_clear_word).performClick();
        assertEquals(2, bookCount(activity));
    }
}
