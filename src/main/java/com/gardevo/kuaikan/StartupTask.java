/*
 * Startup work for MainActivity. It turns off activity duration tracking, creates and syncs the
 * feedback agent, and starts the silent update check and MainActivity's own check. When the online
 * config enables push, it also turns push on, logs the registration id and reports app start.
 */
package com.gardevo.kuaikan;

import android.content.Context;

import com.gardevo.kuaikan.util.OnlineConfig;
import com.gardevo.libs.util.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

final class StartupTask implements Runnable {
    final MainActivity activity;

    StartupTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MobclickAgent.openActivityDurationTrack(false);

        // for umeng feedback
        activity.feedbackAgent = new FeedbackAgent(activity);
        // The agent is kept on the activity, and sync is called right after it is created.
        activity.feedbackAgent.sync();

        // for umeng update
        UmengUpdateAgent.silentUpdate(activity);
        MainActivity.checkUpdate(activity);

        // for umeng push
        if (OnlineConfig.getInstance().isPushEnabled()) {
            // Both push steps use the application context and are skipped when it is null.
            Context context = activity.getApplicationContext();
            if (context != null) {
                LogUtil.d("PushManager -> openPushService.");
                PushAgent.getInstance(context).enable();
                if (context != null) {
                    LogUtil.d("PushManager -> getDeviceToken device_token : "
                            + UmengRegistrar.getRegistrationId(context));
                }
            }
            Context startContext = activity.getApplicationContext();
            if (startContext != null) {
                LogUtil.d("PushManager -> onAppStart.");
                PushAgent.getInstance(startContext).onAppStart();
            }
        }

    }
}
