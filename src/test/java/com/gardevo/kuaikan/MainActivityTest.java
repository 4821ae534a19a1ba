/*
 * Drives MainActivity's tab bar, top buttons, popup menu, notice banner, back key and account
 * sign-in and sign-out under Robolectric. setUp resets stored data and rebuilds SyncTaskExecutor
 * and DownloadManager before building the activity, so each test starts with no account and an
 * empty shelf. tearDown clears the static Tencent account so that one sign-in test cannot leak
 * into the next. menuItem reopens the popup on every call, and pageOf turns a recorded
 * CommonActivity intent into its hosted fragment, which is how the tests tell which page a button
 * opened.
 */
package com.gardevo.kuaikan;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.fragment.BookCityFragment;
import com.gardevo.kuaikan.fragment.SearchFragment;
import com.gardevo.kuaikan.fragment.SettingFragment;
import com.gardevo.kuaikan.share.LoginAccount;
import com.gardevo.kuaikan.util2.SyncTaskExecutor;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * Used both for intents and for shadowOf(app), which tracks the latest popup window.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestData.reset();
        TestData.rebuild(SyncTaskExecutor.class);
        TestData.rebuild(DownloadManager.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Tencent.setAccount sets static state, so an account set by one test would otherwise
        // still be there for the next.
        Tencent.setAccount(null, null, null, null);
    }

    /** Opens the popup menu with the more button and returns its view with the given id. */
    private View menuItem(int id) {
        activity.findViewById(R.id.top_btn_more).performClick();
        // Fails here if the more button showed no popup, rather than with a null view later.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /**
     * Asserts the intent targets CommonActivity, builds it through setup, then returns the
     * fragment placed in android.R.id.content; callers check its type with instanceof.
     */
    private Fragment pageOf(Intent intent) {
        assertEquals(CommonActivity.class.getName(), intent.getComponent().getClassName());
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        return page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void tabsAndSwipesKeepThePagerAndTheTabButtonsInStep() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.home_pager);
        RadioButton shelfTab = (RadioButton) activity.findViewById(R.id.btn_tab_bookshelf);
        RadioButton gamesTab = (RadioButton) activity.findViewById(R.id.btn_tab_games);

        // The games tab maps to pager page 1; the reverse direction is checked next by moving the
        // pager and watching the tab state follow.
        gamesTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(shelfTab.isChecked());

        pager.setCurrentItem(0);
        assertTrue(shelfTab.isChecked());
        assertFalse(gamesTab.isChecked());
    }

    @Test
    public void searchAndBookCityButtonsAndTheSettingsItemOpenTheirPage() {
        activity.findViewById(R.id.top_btn_search).performClick();
        assertTrue(pageOf(shadowOf(activity).getNextStartedActivity()) instanceof SearchFragment);

        activity.findViewById(R.id.top_btn_bookcity).performClick();
        assertTrue(pageOf(shadowOf(activity).getNextStartedActivity()) instanceof BookCityFragment);

        menuItem(R.id.home_menu_setting).performClick();
        assertTrue(pageOf(shadowOf(activity).getNextStartedActivity()) instanceof SettingFragment);
    }

    @Test
    public void downloadAllAndUpdateItemsReachTheDownloadManager() {
        // With nothing on the shelf, both the update item and the download-all item end in this
        // same toast.
        String nothingToDownload = activity.getString(R.string.toast_no_download_tips);

        menuItem(R.id.home_menu_update).performClick();
        assertEquals(nothingToDownload, ShadowToast.getTextOfLatestToast());

        // Cleared so the null check can show that download-all asks with a dialog before toasting,
        // unlike update.
        ShadowToast.reset();
        menuItem(R.id.home_menu_download).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(nothingToDownload, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticeBroadcastShowsItsTextUntilDeletedAndAnEmptyNoticeChangesNothing() {
        View banner = activity.findViewById(R.id.kuaikan_notice);
        Intent notice = new Intent("com.gardevo.kuaikan.action.KUAIKAN_NOTICE");

        // The same Intent is reused and putExtra replaces the value; an empty notice leaves the
        // banner hidden, and idle() is needed because broadcast delivery is posted to the main
        // looper.
        activity.sendBroadcast(notice.putExtra("key.notice.value", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, banner.getVisibility());

        activity.sendBroadcast(notice.putExtra("key.notice.value", "《斗破苍穹》今晚更新"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("《斗破苍穹》今晚更新",
                ((TextView) activity.findViewById(R.id.tv_notice_value)).getText().toString());

        activity.findViewById(R.id.ib_notice_delete).performClick();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void backTwiceWithinTwoSecondsClosesEveryActivityWhileOnceOnlyShowsTheExitToast() {
        // Tag 3 opens the settings page, as the SettingFragment cast further down shows for the
        // same extra; it is built first so the test can check that the second back press finishes
        // it too.
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class,
                new Intent(app, CommonActivity.class).putExtra("tag", 3)).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // No looper time passes between the two presses, so the second one falls well inside the
        // two-second window and finishes every activity.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.txt_exit_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void qqSignInFromTheMenuStoresTheAccountAndShowsItsNameHereAndInTheSettings() throws Exception {
        // Sets the account the sign-in returns; without it, as in the next test, sign-in fails.
        Tencent.setAccount("openid-1", "token-1", "书虫小明", "");

        View account = menuItem(R.id.ll_account);
        final TextView name = (TextView) account.findViewById(R.id.user_name);
        account.performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_longclick_event);
        // Entry 0 of the account dialog starts the sign-in, and waitFor polls because the name
        // arrives only after the sign-in answers.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        waitFor(() -> "书虫小明".equals(name.getText().toString()));

        assertEquals("openid-1", LoginAccount.loadAccount().usid);
        // A freshly built settings page reads the stored account, showing the sign-in was
        // persisted and not only written into this activity's view.
        SettingFragment settings = (SettingFragment) pageOf(new Intent(app, CommonActivity.class).putExtra("tag", 3));
        assertEquals("书虫小明", ((TextView) settings.getView().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void failedQqSignInStoresNothing() throws Exception {
        View account = menuItem(R.id.ll_account);
        account.performClick();
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_longclick_event);
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        // Advancing the clock by one second lets any posted failure handling run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(LoginAccount.loadAccount());
        assertEquals("请登录", ((TextView) account.findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void signOutAsksThenClearsTheAccount() {
        // The account is saved before menuItem opens the popup, because the row shows whatever
        // account is stored at that time.
        LoginAccount account = new LoginAccount();
        account.loginType = 1;
        account.username = "书虫小明";
        LoginAccount.saveAccount(account);

        View row = menuItem(R.id.ll_account);
        TextView name = (TextView) row.findViewById(R.id.user_name);
        assertEquals("书虫小明", name.getText().toString());
        row.performClick();
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_content_logout),
                ((TextView) question.findViewById(R.id.message)).getText().toString());
        // The account is still stored while the question is open; only the ok button clears it.
        assertEquals("书虫小明", LoginAccount.loadAccount().username);
        question.findViewById(R.id.ok_btn).performClick();

        assertNull(LoginAccount.loadAccount());
        assertEquals("请登录", name.getText().toString());
    }
}
