/*
 * Drives the reader's settings screen end to end under Robolectric. A reader is opened on a
 * shelved book, and its settings button starts the settings activity. The test flips the two check
 * boxes, picks an entry in the flip-mode dialog and in the screen-timeout dialog, then presses
 * back. It checks the stored preferences and the shown labels, then hands the settings result back
 * to the reader. Finally it confirms the reader applies that result: no fullscreen flag,
 * volume-down not consumed, and a tap near the right edge turning the page at once.
 */
package com.gardevo.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.settings.PageFlipSettings;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.settings.WakeLockSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReadSettingActivityTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /**
     * Clicks a row of the list in the most recently shown dialog, so it must follow the click that
     * opened that dialog. The row view is built from the adapter, so no layout pass is needed, and
     * the index is passed as both position and id.
     */
    private static void choose(int index) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
    }

    @Test
    public void choicesAreStoredAndReportedBackToTheReader() throws Exception {
        // shelfBook and idle are helpers of ReadActivityTest; the arguments 1 and 0 are passed as
        // they stand.
        ReadActivityTest.shelfBook(1, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReadActivity.class)
                .putExtra("resourceid", ReadActivityTest.BOOK);
        ReadActivity reader = Robolectric.buildActivity(ReadActivity.class, intent).setup().get();
        ReadActivityTest.idle();
        reader.findViewById(R.id.btn_read_setting).performClick();
        // Robolectric does not launch the started activity by itself. The settings screen is built
        // from the intent the reader started, so that its result can later be routed back to the
        // reader with the same intent.
        Intent started = shadowOf(reader).getNextStartedActivity();
        ReadSettingActivity settings = Robolectric.buildActivity(ReadSettingActivity.class, started).setup().get();

        // One click each on the two boxes; the assertions below expect both stored values to be 0
        // afterwards.
        settings.findViewById(R.id.cb_enable_fullscreen).performClick();
        settings.findViewById(R.id.cb_volumn_clip).performClick();
        settings.findViewById(R.id.layout_flipper_mode).performClick();
        // Row 2 of the flip-mode dialog is read back below as PageFlipSettings mode 2.
        choose(2);
        settings.findViewById(R.id.layout_screen_close_time).performClick();
        // Row 5 of the timeout dialog is read back below as a WakeLockSettings timeout of 0.
        choose(5);
        settings.findViewById(R.id.top_btn_back).performClick();

        assertTrue(settings.isFinishing());
        assertEquals("无效果", ((TextView) settings.findViewById(R.id.tv_flipper_mode)).getText().toString());
        assertEquals("阅读时常亮", ((TextView) settings.findViewById(R.id.tv_screen_close_time)).getText().toString());
        assertEquals(0, PreferenceManager.getInstance().getInt("enable_full_screen"));
        assertEquals(0, PreferenceManager.getInstance().getInt("enable_volumn_flip"));
        assertEquals(2, PageFlipSettings.getMode());
        assertEquals(0, WakeLockSettings.getTimeout());

        // Delivers the settings activity's result code to the reader as if it had returned from
        // it; without this the reader would keep its earlier window flags and key handling.
        shadowOf(reader).receiveResult(started, shadowOf(settings).getResultCode(), null);
        assertEquals(0, reader.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // false means the reader leaves volume-down to the system instead of using it to flip
        // pages.
        assertFalse(reader.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // The menu is hidden first so that the taps reach the page view rather than the menu.
        reader.hideMenu();
        long now = SystemClock.uptimeMillis();
        // 10 pixels inside the right edge at y 200; the final assertion shows that a tap there
        // turns the page forward from page 0 to page 1.
        float right = reader.pageView.getWidth() - 10;
        reader.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, 200, 0));
        reader.pageView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, right, 200, 0));
        assertEquals(1, reader.pageRenderer.getReadPage()); //无翻页动画，立即翻过
    }
}
