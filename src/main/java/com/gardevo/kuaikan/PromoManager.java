/*
 * Loads a promotion config once per process into the static config and shows promos from it: a
 * weekly download dialog and notification, a one-time launcher shortcut, a floating bookshelf
 * image and an app entry for GameFragment. The first constructor call fetches the config on a
 * worker thread through ConfigFetchTask, which posts ShowPromoTask back through handler. Later
 * calls show the promos directly. Bookshelf images follow the same worker-then-handler path
 * through LoadBitmapTask and SetBitmapTask. Timing state is kept in the "qd" shared preferences.
 */
package com.gardevo.kuaikan;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardevo.kuaikan.fragment.GameFragment;
import com.gardevo.kuaikan.fragment.catalog.DialogHelper;
import com.gardevo.kuaikan.model.AppInfo;
import com.gardevo.libs.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public final class PromoManager {

    /**
     * Shared by every instance. It is null before the first constructor call, an empty object
     * while fetching or after a failed fetch, and the parsed response after a successful one.
     */
    static JSONObject config;
    View bookshelfView;
    /**
     * Written on the download thread by loadBookshelfBitmap and read on the handler thread by
     * SetBitmapTask.
     */
    Bitmap bookshelfBitmap;
    Handler handler;
    Context context;
	private AppInfo appInfo;

    public PromoManager(Context context, boolean show, ViewGroup parentView, ViewGroup.LayoutParams params) {
        // The no-argument Handler binds to the constructing thread's Looper, so the constructor
        // must run on a Looper thread; every posted display task runs there.
        this.handler = new Handler();
        this.context = context;
        if (config == null) {
            // The empty object is assigned before the thread starts, so a later construction
            // during the fetch sees a non-null config and starts no second fetch.
            config = new JSONObject();
            Thread thread = new Thread(new ConfigFetchTask(this, parentView, params, context));
            thread.start();
        } else {
            // The show flag is checked only on this path. After the first fetch, ShowPromoTask
            // shows the promos whatever show was.
            if (show && config.length() > 0) {
                showPromos();
                if (parentView != null && params != null) {
                    showBookshelfView(parentView, params);
                }
            }
        }
    }

    final void showPromos() {
        SharedPreferences prefs = context.getSharedPreferences("qd", Context.MODE_PRIVATE);
        long update = prefs.getLong("showNotifyDialog", -1);
        // 一周更新一次
        if (update == -1 || (System.currentTimeMillis() - update > 7L * 24L * 60L * 60L * 1000L)) {
            // The timestamp is saved before anything is shown, so this runs at most once per
            // 604,800,000 ms (7 days). The stored default of -1 means never shown. Example: last
            // shown on day 0, a call on day 8 shows again and a call on day 6 does not.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("showNotifyDialog", System.currentTimeMillis());
            editor.commit();
            showOpenAppDialog();
            showNotifyView();
        }

        // The shortcut is retried on every call until addShortCut stores added as "true", which
        // happens only when config has a shortcut object.
        prefs = context.getSharedPreferences("qd", Context.MODE_PRIVATE);
        if (!"true".equals(prefs.getString("added", ""))) {
            addShortCut();
        }
    }

    /* 创建快捷方式 */
    final void addShortCut() {
        if (config != null) {
            JSONObject json = config.optJSONObject("shortcut");
            if (json != null) {
                Intent target = new Intent(Intent.ACTION_MAIN);
                target.addCategory(Intent.CATEGORY_LAUNCHER);
                target.setClass(context, QDShortcutActivity.class);

                Intent shortcut = new Intent();
                //是否允许重复创建
                shortcut.putExtra("duplicate", true);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, target);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, json.optString("name"));
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                        Intent.ShortcutIconResource.fromContext(context,
                                R.drawable.quicklunch_icon));
                shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                context.sendBroadcast(shortcut);

                // The config's package and url are saved in the same preferences, next to the
                // added flag.
                SharedPreferences prefs = context
                        .getSharedPreferences("qd", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("package", json.optString("package"));
                editor.putString("url", json.optString("url"));
                editor.putString("added", "true");
                editor.commit();
            }
        }
    }

    /* 显示下载通知栏 */
    final void showNotifyView() {
        if (config != null) {
            JSONObject json = config.optJSONObject("notify");
            if (json != null) {
                // Skipped when the configured package is already installed; the dialog and
                // bookshelf promos follow the same rule.
                if (!Utils.isAppInstalled(context, json.optString("package"))) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    Intent it = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(json.optString("downloadUrl")));
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, it, 0);
                    builder.setContentIntent(contentIntent);
                    builder.setContentTitle(json.optString("title"));
                    builder.setContentText(json.optString("content"));
                    builder.setContentIntent(contentIntent);
                    builder.setWhen(System.currentTimeMillis());
                    builder.setOngoing(false);
                    builder.setSmallIcon(R.drawable.icon);
                    builder.setOngoing(false);
                    builder.setAutoCancel(true);
                    NotificationManager nm = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // Uses the fixed id 10, so a later notification from here replaces the earlier
                    // one.
                    nm.notify(10, builder.getNotification());
                }
            }
        }
    }

    /* 显示下载对话框 */
    final void showOpenAppDialog() {
        if (config != null) {
            JSONObject json = config.optJSONObject("openDialog");
            if (json != null && !Utils.isAppInstalled(context, json.optString("package"))) {
                // The callback's confirm opens downloadUrl; its cancel does nothing.
                DialogHelper.show(context, json.optString("title"),
                        json.optString("content"), R.string.dialog_show_next,
                        R.string.dialog_download, new DownloadDialogCallback(this, json));
            }
        }
    }

    /* 显示书架悬浮框 */
    final void showBookshelfView(ViewGroup parentView, ViewGroup.LayoutParams params) {
        // The shown callers reach this only after the constructor has made config non-null.
        JSONObject json = config.optJSONObject("bookshelf");
        if (json != null && !Utils.isAppInstalled(context, json.optString("package"))) {
            SharedPreferences prefs = context.getSharedPreferences("qd", Context.MODE_PRIVATE);
            long update = prefs.getLong("closeBookshelfView", -1);
            // 一周显示一次
            if (update != -1 && (System.currentTimeMillis() - update < 7L * 24L * 60L * 60L * 1000L)) {
                // The view was closed within the last week. Example: closed 3 days ago gives a
                // difference under 604,800,000 ms, so nothing is added.
                return;
            }

            // The view is inflated and attached only once per manager, so later calls add nothing.
            if (bookshelfView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                bookshelfView = inflater.inflate(R.layout.qd_import_img, null);
                parentView.addView(bookshelfView, params);
                // The view is added hidden and shown only once an image is set, either below or by
                // SetBitmapTask.
                bookshelfView.setVisibility(View.GONE);

                // A bitmap this manager already holds is reused if it is not recycled; otherwise
                // it is downloaded on a new thread.
                if (bookshelfBitmap == null || bookshelfBitmap.isRecycled()) {
					new Thread(new LoadBitmapTask(this, json)).start();
                } else {
                    ImageView img = (ImageView) bookshelfView.findViewById(R.id.img);
                    img.setImageBitmap(bookshelfBitmap);
                    bookshelfView.setVisibility(View.VISIBLE);
                }
                // The close button hides the view and records the time. A click anywhere else on
                // the view opens the download URL.
                bookshelfView.findViewById(R.id.close).setOnClickListener(new CloseBookshelfListener(this, prefs));
                bookshelfView.setOnClickListener(new BookshelfClickListener(this, json));
            }

        }
		
    }

    /**
     * Runs on the worker thread. A malformed URL, an I/O failure or undecodable data each leave
     * bitmap null. The field is assigned in every case, so a failed load replaces any earlier
     * bitmap with null.
     */
    static void loadBookshelfBitmap(PromoManager manager, String imgUrl) {
        URL url = null;
        try {
			url = new URL(imgUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

        Bitmap bitmap = null;
        if (url != null) {
			try {
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setDoInput(true);
				conn.connect();

				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

		manager.bookshelfBitmap = bitmap;
    }

	/**
	 * Uses the fragment's activity for the install check. One AppInfo per manager is reused: each
	 * call overwrites every field, then adds it to the fragment.
	 */
	public final void showAppPromo(GameFragment fragment) {
		if (config != null) {
            JSONObject json = config.optJSONObject("app");
            if (json != null && !Utils.isAppInstalled(fragment.getActivity(), json.optString("package"))) {
				if (appInfo == null) {
					appInfo = new AppInfo();
				}
				appInfo.downloadUrl = json.optString("click_url");
				appInfo.name = json.optString("title");
				appInfo.iconUrl = json.optString("img_url");
				appInfo.desc = json.optString("desc");
				appInfo.playerCount = json.optString("player_count");
				appInfo.size = json.optString("size");
				appInfo.packageName = json.optString("package");
				appInfo.adType = -10;
				// optDouble returns NaN when star_num is missing or not numeric, and the cast
				// keeps it as a float NaN.
				appInfo.starNum = (float) json.optDouble("star_num");
				fragment.addItem(appInfo);
			}
		}
	}
}
