/*
 * Checks the settings page as it appears when CommonActivity is opened with tag 3. Each test
 * builds the page through openSettings(), acts on one row and checks the effect elsewhere: the
 * stored config, the home screen's header, the cache directories, the started activities, the
 * share service fields or the package version. setUp clears the test data and then rebuilds it for
 * SyncTaskExecutor, so no test sees what an earlier one left behind. Where the effect arrives
 * later, the test idles the main looper or polls with waitFor before it asserts.
 */
package com.gardevo.kuaikan.fragment;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.gardevo.kuaikan.CommonActivity;
import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.MainActivity;
import com.gardevo.kuaikan.MianzeActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.settings.AppConfig;
import com.gardevo.kuaikan.share.ShareDialog;
import com.gardevo.kuaikan.util2.CacheDirUtil;
import com.gardevo.kuaikan.util2.SyncTaskExecutor;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The reset comes before the rebuild, so each test starts from the same cleared state and not
     * from what the previous test left.
     */
    @Before
    public void setUp() throws Exception {
        TestData.reset();
        TestData.rebuild(SyncTaskExecutor.class);
    }

    /** The settings page as the home menu opens it. */
    private View openSettings() {
        // The "tag" extra set to 3 is what makes CommonActivity show the settings page. setup()
        // runs the activity through create, start and resume, so the fragment's view exists when
        // it is returned.
        CommonActivity page = Robolectric.buildActivity(CommonActivity.class,
                new Intent(app, CommonActivity.class).putExtra("tag", 3)).setup().get();
        // The settings fragment sits in the window's content container, so its root view is taken
        // from there.
        return page.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
    }

    /**
     * Reads the text of the view with this id under root; the view must be a TextView, or the cast
     * fails.
     */
    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void updateNotifySwitchIsStoredAndReadByTheUpdateCheck() {
        CheckBox updateNotify = (CheckBox) openSettings().findViewById(R.id.cb_update_notify);
        // The update notice switch starts out on in the rebuilt data.
        assertTrue(updateNotify.isChecked());

        updateNotify.performClick();

        // One click turns it off, and the stored config reads off straight away.
        assertFalse(AppConfig.isUpdateNotifyEnabled());
        // A freshly built page reads the switch from storage, so the value persists beyond the
        // first view's own state.
        assertFalse(((CheckBox) openSettings().findViewById(R.id.cb_update_notify)).isChecked());
    }

    @Test
    public void shelfSearchSwitchShowsAndHidesTheShelfSearchHeader() {
        // The home activity is built first, so its search header already exists when the switch is
        // toggled.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        View search = home.findViewById(R.id.layout_header_search);
        CheckBox showSearch = (CheckBox) openSettings().findViewById(R.id.cb_show_bs_search);
        // The shelf search header starts hidden.
        assertEquals(View.GONE, search.getVisibility());

        showSearch.performClick();
        // Idling the main looper runs any work posted to it before the header's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.getVisibility());

        showSearch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.getVisibility());
    }

    @Test
    public void clearCacheDeletesTheCachedImagesAndDownloadsAndSaysSo() throws Exception {
        // One file goes in the image cache and one in the download directory, so the test can
        // check that both places are cleared.
        File image = new File(CacheDirUtil.getImagesCacheDir(), "cover.jpg");
        File download = new File(CacheDirUtil.getDownloadDirPath(), "book.apk");
        // createNewFile returns false if the file already exists, so leftovers from an earlier run
        // fail the test here instead of passing it falsely.
        assertTrue(image.createNewFile() && download.createNewFile());

        openSettings().findViewById(R.id.tv_clear_cache).performClick();
        // Clearing the cache asks for confirmation first; the dialog's OK button is what starts
        // the deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        // The toast only comes once the clearing has finished, so waitFor polls until one exists.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // Only the start of the toast is compared, so any text appended after the hint does not
        // break the test.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.toast_clear_cache_hint)));
        assertFalse(image.exists());
        assertFalse(download.exists());
    }

    @Test
    public void helpAndDisclaimerOpenTheirPages() {
        View settings = openSettings();

        settings.findViewById(R.id.tv_help).performClick();
        // Both rows start MianzeActivity, which is rebuilt here from the exact intent the click
        // fired, so it gets the same extras the app sent.
        MianzeActivity help = Robolectric.buildActivity(MianzeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.help_title), text(help.getWindow().getDecorView(), R.id.tv_top_title));
        assertEquals(app.getString(R.string.help_content), text(help.getWindow().getDecorView(), R.id.tv_help_content));

        settings.findViewById(R.id.tv_mianze).performClick();
        MianzeActivity disclaimer = Robolectric.buildActivity(MianzeActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.mianze_content),
                text(disclaimer.getWindow().getDecorView(), R.id.tv_help_content));
        // The back button in the page's top bar finishes the activity.
        disclaimer.findViewById(R.id.top_btn_back).performClick();
        assertTrue(disclaimer.isFinishing());
    }

    @Test
    public void shareAppOpensTheShareGridAndAChoiceSharesTheAppTextAndLink() {
        openSettings().findViewById(R.id.tv_share_app).performClick();

        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.share_gridview);
        // The share grid offers seven targets.
        assertEquals(7, grid.getAdapter().getCount());
        // Tapping the cell at position 3 should share to QQ, as the assertions below check.
        grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
        shadowOf(Looper.getMainLooper()).idle();

        String url = app.getString(R.string.app_yyb_url);
        assertEquals(SHARE_MEDIA.QQ, UMSocialService.sharedPlatform);
        // The shared text joins the share info, the share app hint and the link, in that order,
        // with nothing in between.
        assertEquals(app.getString(R.string.share_info) + app.getString(R.string.toast_hint_share_app_content) + url,
                UMSocialService.sharedContent);
        assertEquals(url, UMSocialService.sharedUrl);
        // Making a choice closes the share dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void versionRowsShowTheManifestVersion() throws Exception {
        // The expected values come from the package manager, so the test follows whatever the
        // manifest declares.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        View settings = openSettings();

        assertEquals(String.valueOf(info.versionCode), text(settings, R.id.tv_version_code));
        assertEquals(info.versionName, text(settings, R.id.tv_version_name));
    }
}
