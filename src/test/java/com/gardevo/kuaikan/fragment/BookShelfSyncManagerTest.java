/*
 * Exercises bookshelf backup and restore from the sync entry of the home menu, for both card
 * storage and the server. It also checks that a login imports the server shelf quietly and covers
 * the periodic backup reminder. sync() opens the more popup, taps its sync item and picks a menu
 * position; the tests use 0 for card backup, 1 for card restore, 2 for server upload and 3 for
 * server download. Success is detected by the latest toast, so callers reset ShadowToast between
 * phases. The reminder depends on two preference timestamps: the last sync anchor and the last
 * prompt anchor.
 */
package com.gardevo.kuaikan.fragment;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.MainActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.util2.DeviceIdUtil;
import com.gardevo.libs.dialog.CustomDialogWithCheckBox;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric supplies the shadowed looper, toasts, dialogs and popup windows that these tests
 * inspect.
 */
@RunWith(RobolectricTestRunner.class)
public class BookShelfSyncManagerTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public ContentServerRule server = new ContentServerRule();

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        // The sync manager is rebuilt before each test along with the download manager, so no sync
        // state carries over between tests.
        TestData.rebuild(BookShelfSyncManager.class);
        TestData.rebuild(DownloadManager.class);
        PreferenceManager.getInstance().putBoolean("key.is.first.open.app", false);
    }

    /** Home menu → 同步书架 → the item at position. */
    static void sync(MainActivity activity, int position) {
        activity.findViewById(R.id.top_btn_more).performClick();
        // The more button shows a PopupWindow rather than a dialog, so it is found through the
        // application shadow.
        PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.home_menu_sync).performClick();
        BookShelfFragmentTest.chooseMenuItem(position);
    }

    /** Runs the main looper until the latest toast reads text. */
    static void waitForToast(MainActivity activity, int text) throws Exception {
        String expected = activity.getString(text);
        // Any earlier toast with the same text would end this wait at once, which is why callers
        // reset ShadowToast before a second wait.
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Backs two books up with the sync item at position, then empties the shelf. */
    static MainActivity backUpTwoBooksAndEmptyTheShelf(int position) throws Exception {
        // The chapter counts and last chapter names are distinct, so restoreTwoBooks can tell that
        // each book's own fields came back.
        BookShelfFragmentTest.addBook("1003", "星海拾光", false, 12, "第十二章 新的航线");
        BookShelfFragmentTest.addBook("1001", "青石镇夜话", true, 8, "第八章 天亮之后");
        MainActivity activity = BookShelfFragmentTest.startMain();
        sync(activity, position);
        waitForToast(activity, R.string.toast_hint_bs_sync_success);

        // Both books are removed through the manager, not the UI, so the only copy left is the
        // backup just made.
        BookShelfManager.getInstance().removeBook("1001");
        BookShelfManager.getInstance().removeBook("1003");
        ShadowToast.reset();
        return activity;
    }

    /** Restores with the sync item at position and finds the two books back. */
    static void restoreTwoBooks(MainActivity activity, int position) throws Exception {
        sync(activity, position);
        waitForToast(activity, R.string.toast_hint_bs_sync_success);
        assertEquals("星海拾光", BookShelfManager.getInstance().getBookById("1003").resourceName);
        assertEquals("第八章 天亮之后", BookShelfManager.getInstance().getBookById("1001").lastSerialName);
        // The list counts 2 books even when a third, fattening book is restored too, because
        // fattening books stay out of the list.
        assertEquals(2, BookShelfFragmentTest.bookCount(activity));
    }

    @Test
    public void cardBackupRestoresTheSameBooksOnAnEmptiedShelfFatteningOnesToo() throws Exception {
        BookShelfFragmentTest.addBook("1002", "雪落长安", false, 6, "第六章 风起");
        // The book is set fattening before the backup, so the restore must bring back that state
        // as well as the book.
        BookShelfManager.getInstance().startFattening("1002");
        MainActivity activity = backUpTwoBooksAndEmptyTheShelf(0);
        // 1002 is removed separately because the helper only clears the two books it added.
        BookShelfManager.getInstance().removeBook("1002");

        restoreTwoBooks(activity, 1);
        assertTrue(BookShelfManager.getInstance().getBookById("1002").isFattening());
    }

    @Test
    public void serverUploadAndDownloadBringTheSameBooksBackOnlyToTheSameDeviceAndAnEmptyUploadAsksFirst() throws Exception {
        MainActivity activity = backUpTwoBooksAndEmptyTheShelf(2);
        // Uploading again with an empty shelf does not run straight away; it asks first whether to
        // force the export. Cancelling keeps the two books on the server.
        sync(activity, 2);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.toast_hint_bookshelf_no_book_force_to_export),
                ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.cancel_btn).performClick();

        restoreTwoBooks(activity, 3);

        // The device id is read from the private static field did, so reflection swaps it for
        // another value. The download then reports that there is no data for this device and
        // leaves the shelf unchanged.
        Field did = DeviceIdUtil.class.getDeclaredField("did");
        did.setAccessible(true);
        did.set(null, "another-device");
        try {
            BookShelfManager.getInstance().removeBook("1001");
            sync(activity, 3);
            waitForToast(activity, R.string.toast_hint_no_data_sync_bs);
            assertFalse(BookShelfManager.getInstance().containsBook("1001"));
        } finally {
            // The finally block restores null so the changed id never reaches later tests in the
            // same JVM.
            did.set(null, null);
        }
    }

    @Test
    public void loginWithAnEmptyShelfImportsTheServersShelfWithoutADialog() throws Exception {
        BookShelfFragmentTest.addBook("1003", "星海拾光", false, 12, "第十二章 新的航线");
        MainActivity activity = BookShelfFragmentTest.startMain();
        // Uploading from this shelf puts one book on the server; removing it afterwards leaves the
        // local shelf empty for the login.
        sync(activity, 2);
        waitForToast(activity, R.string.toast_hint_bs_sync_success);
        BookShelfManager.getInstance().removeBook("1003");
        ShadowToast.reset();

        // setAccount puts a logged-in account in place before the account entry is tapped, and
        // menu position 0 then logs in.
        Tencent.setAccount("openid-1", "token-1", "读者", "http://m.app.example/avatar.png");
        activity.findViewById(R.id.top_btn_more).performClick();
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_account).performClick();
        BookShelfFragmentTest.chooseMenuItem(0);
        waitFor(() -> BookShelfManager.getInstance().containsBook("1003"));

        assertEquals("星海拾光", BookShelfManager.getInstance().getBookById("1003").resourceName);
        assertEquals(1, BookShelfFragmentTest.bookCount(activity));
        // The import is silent: no success toast is shown and no progress dialog is left open.
        assertFalse(activity.getString(R.string.toast_hint_bs_sync_success).equals(ShadowToast.getTextOfLatestToast()));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && dialog instanceof android.app.ProgressDialog);
        }
    }

    @Test
    public void reminderAppearsAfterStartWhenTheLastSyncIsThreeDaysOldAndDontRemindStopsIt() {
        // The last sync is set three days back, and the 500 ms idle lets the delayed reminder
        // appear after start.
        PreferenceManager.getInstance().putLong("last_sync_bookshel_time_anchor", System.currentTimeMillis() - 3 * DAY);
        BookShelfFragmentTest.addBook("1003", "星海拾光", false, 12, "第十二章 新的航线");
        MainActivity activity = BookShelfFragmentTest.startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogWithCheckBox);
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(PreferenceManager.getInstance().getBoolean("key_is_show_sync_bookshelf_alert", true));

        // The last prompt is set a day old, which the next test shows is enough for a new prompt,
        // yet none appears because of the opt-out.
        PreferenceManager.getInstance().putLong("last_show_sync_bookshel_alert_time_anchor", System.currentTimeMillis() - DAY);
        ShadowDialog.reset();
        BookShelfSyncManager.checkAndPromptExport(activity);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void reminderNeedsBooksASyncThreeDaysOldAndAPromptADayOld() {
        MainActivity activity = BookShelfFragmentTest.startMain();
        long now = System.currentTimeMillis();
        PreferenceManager prefs = PreferenceManager.getInstance();

        // No anchor yet: the first check only records one.
        BookShelfFragmentTest.addBook("1003", "星海拾光", false, 12, "第十二章 新的航线");
        // With no sync anchor yet, the first check only stores the current time and shows nothing.
        BookShelfSyncManager.checkAndPromptExport(activity);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(prefs.getLong("last_sync_bookshel_time_anchor") > 0);

        prefs.putLong("last_sync_bookshel_time_anchor", now - 2 * DAY);
        // A sync only two days old is not old enough for a prompt.
        BookShelfSyncManager.checkAndPromptExport(activity);
        assertNull(ShadowDialog.getLatestDialog());

        prefs.putLong("last_sync_bookshel_time_anchor", now - 3 * DAY);
        // A three-day-old sync still shows nothing when the last prompt was just now.
        prefs.putLong("last_show_sync_bookshel_alert_time_anchor", now);
        BookShelfSyncManager.checkAndPromptExport(activity);
        assertNull(ShadowDialog.getLatestDialog());

        BookShelfManager.getInstance().removeBook("1003");
        prefs.putLong("last_show_sync_bookshel_alert_time_anchor", now - DAY);
        // With the shelf empty there is nothing to back up, so no prompt appears.
        BookShelfSyncManager.checkAndPromptExport(activity);
        assertNull(ShadowDialog.getLatestDialog());

        BookShelfFragmentTest.addBook("1003", "星海拾光", false, 12, "第十二章 新的航线");
        // Only with a book on the shelf, a three-day-old sync and a prompt a day old does the
        // dialog with a checkbox appear.
        BookShelfSyncManager.checkAndPromptExport(activity);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialogWithCheckBox);
        // The prompt counts as shown as soon as it opens.
        assertTrue(prefs.getLong("last_show_sync_bookshel_alert_time_anchor") >= now);
    }
}
