/*
 * Launch screen. It sets its layout, registers with the application and posts WelcomeInitRunnable
 * to the SyncTaskExecutor. onInitialized holds the one-time setup: a launcher shortcut guarded by
 * a stored flag, and upgrade handling keyed on the stored version code. scheduleLaunch posts
 * WelcomeToMainRunnable after 500 ms. Each instance is added to the application's activity list on
 * create and removed on destroy.
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.gardevo.kuaikan.data.BookDataManager;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.util2.AppContextHolder;
import com.gardevo.kuaikan.util2.AppInitializer;
import com.gardevo.kuaikan.util2.ShortcutUtil;
import com.gardevo.kuaikan.util2.CacheDirUtil;
import com.gardevo.kuaikan.util2.SyncTaskExecutor;
import com.gardevo.libs.util.DirectoryUtil;
import com.gardevo.libs.util.Utils;

import java.io.File;

public class WelcomeActivity extends Activity {
    static final String TAG = WelcomeActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Any Exception or Error from setting the layout is swallowed, so the setup below
            // still runs.
            setContentView(R.layout.layout_welcome);
        } catch (Exception ignored) {
        } catch (Error ignored) {
        }

        AppContextHolder.setAppContext(getApplicationContext());
        KuaikanApplication application = (KuaikanApplication) getApplication();
        // Paired with removeActivity in onDestroy.
        application.addActivity(this);

        try {
            // A failing broadcast is only printed and does not stop startup.
            sendBroadcast(new Intent("android.intent.action.PAUSE_ALL_DOWNLPADING"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The executor is initialized with the application context before getInstance is used to
        // post the init runnable.
        SyncTaskExecutor.init(getApplicationContext());
        SyncTaskExecutor.getInstance().post(new WelcomeInitRunnable(this));
    }

    @Override
    protected void onDestroy() {
        KuaikanApplication application = (KuaikanApplication) getApplication();
        application.removeActivity(this);

        super.onDestroy();
    }

    static void onInitialized(WelcomeActivity activity) {
        // AppInitializer runs first, before the shortcut and version steps.
        AppInitializer.init(activity.getApplicationContext());
        Context context = activity.getApplicationContext();
        // the launcher shortcut is requested only once
        if (PreferenceManager.getInstance().getInt("install_shortcut") != 1) {
            // A flag other than 1 means this step has not run yet. The broadcast is skipped when a
            // shortcut already exists.
            if (!ShortcutUtil.isShortcutInstalled(context)) {
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
                shortcut.putExtra("duplicate", false);
                Intent target = new Intent(Intent.ACTION_MAIN);
                target.addCategory(Intent.CATEGORY_LAUNCHER);
                // The shortcut reopens this activity in a new task, resetting that task if needed.
                target.setClassName(context, WelcomeActivity.class.getName());
                target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                target.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
                context.sendBroadcast(shortcut);
            }
            // The flag is set even when the shortcut already existed, so the check happens once.
            PreferenceManager.getInstance().putInt("install_shortcut", 1);
        }
        // The default of 0 on a fresh install also enters the upgrade branch. Example: stored
        // 240000 with current 250010 turns the read guide on, clears book data and the cache root,
        // then calls onUpgrade(240000); stored 250001 skips the clearing.
        int oldVersionCode = PreferenceManager.getInstance().getInt("app_version_code", 0);
        int versionCode = Utils.getVersionCode(activity.getApplicationContext());
        if (oldVersionCode < versionCode) {
            PreferenceManager.getInstance().putBoolean("enable_read_guide", true);
            // The new code is saved before clearing and onUpgrade, so if those steps stop partway
            // they are not repeated on the next launch.
            PreferenceManager.getInstance().putInt("app_version_code", versionCode);
            // data left by versions older than 250001 is discarded
            if (oldVersionCode < 250001) {
                BookDataManager.getInstance().clearData();
                // Deletes the whole current cache root directory.
                DirectoryUtil.deleteDir(new File(CacheDirUtil.getDirectoryUtil().getCurrentRootDir().getAbsolutePath()));
            }
            // onUpgrade receives the old version code, not the new one.
            PreferenceManager.getInstance().onUpgrade(oldVersionCode);
        }
    }

    static void scheduleLaunch(WelcomeActivity activity) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; WelcomeToMainRunnable runs 500 ms later.
        new Handler().postDelayed(new WelcomeToMainRunnable(activity), 500L);
    }

}
