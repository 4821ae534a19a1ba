/*
 * Feeds custom push messages into the push agent's message and notification click handlers, then
 * checks MainActivity. A message with action 0 shows its value in the notice bar, and action 1
 * asks for an update check. UpdateChecks is a Robolectric shadow for UmengUpdateAgent that counts
 * those calls in a static counter. Each test resets that counter after the activity is built and
 * idles the main looper after each message so the handler's UI work runs.
 */
package com.gardevo.kuaikan.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.MainActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.TestData;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushManagerTest.UpdateChecks.class)
public class PushManagerTest {

    /** Counts the update checks asked of the update SDK stand-in. */
    @Implements(className = "com.umeng.update.UmengUpdateAgent")
    public static class UpdateChecks {
        static int count;

        @Implementation
        public static void update(Context context) {
            count++;
        }
    }

    @Rule
    public ContentServerRule server = new ContentServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    /**
     * Wraps the JSON as the message's custom payload, passes it to the message handler and idles
     * the looper so the effects on the UI are in place before asserting.
     */
    private void push(String custom) {
        UMessage msg = new UMessage();
        msg.custom = custom;
        PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void customMessageWithAction0BecomesTheNoticeAndAction1RunsTheUpdateCheck() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Zeroed after the activity is up, so only checks caused by the pushes below are counted.
        UpdateChecks.count = 0;

        push("{\"action\":0,\"value\":\"新版本已发布\"}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kuaikan_notice).getVisibility());
        assertEquals("新版本已发布", ((TextView) activity.findViewById(R.id.tv_notice_value)).getText().toString());
        // A notice message shows its text and does not trigger an update check.
        assertEquals(0, UpdateChecks.count);

        push("{\"action\":1}");
        assertEquals(1, UpdateChecks.count);
    }

    @Test
    public void aNotificationClickWithAction0BecomesTheNotice() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UMessage msg = new UMessage();
        msg.custom = "{\"action\":0,\"value\":\"今晚十点更新\"}";

        // The click handler reaches the same notice bar as the message handler.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, msg);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.kuaikan_notice).getVisibility());
        assertEquals("今晚十点更新", ((TextView) activity.findViewById(R.id.tv_notice_value)).getText().toString());
    }
}
