/*
 * Wraps PackageManager lookups, starts activities for apps, files and urls, and does time
 * arithmetic. Failed lookups return a fallback value instead of throwing, and failed launches are
 * only logged through LogUtil.
 */
package com.gardevo.libs.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Package, intent and time helpers. Times are read in the device's time zone.
 */
public final class Utils {
	/**
	 * Milliseconds in 24 hours, the divisor that turns local milliseconds into day numbers.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * The versionName of this app, or "" when it cannot be read.
	 */
	public static String getAppVersion(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The versionCode of this app, or 0 when it cannot be read.
	 */
	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The application meta-data value of name as text (a number is given as its digits), or null.
	 */
	public static String getMetaData(Context ctx, String name) {
		try {
			ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle data = info.metaData;
			// A missing meta-data bundle and a missing name both give null.
			Object value = data != null ? data.get(name) : null;
			return value != null ? value.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static boolean isAppInstalled(Context ctx, String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Only whether this lookup throws matters; flags 0 loads no extra package data.
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Starts the launcher activity of the installed package; does nothing if it has none.
	 */
	public static void openApp(Context ctx, String packageName) {
		Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			// NEW_TASK lets a context that is not an activity start the activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}
	}

	/**
	 * Opens the file at path with the app that handles its type (an .apk goes to the installer).
	 */
	public static void openFile(Context ctx, String path) {
		File file = new File(path);
		String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When no app handles the type, the failure is only logged and the caller gets no
			// signal.
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.d("Utils -> openFile no app for " + path);
		}
	}

	/**
	 * Opens url in the browser.
	 */
	public static void openUrl(Activity activity, String url) {
		try {
			// activity is an Activity, so no NEW_TASK flag is needed.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			LogUtil.d("Utils -> openUrl no app for " + url);
		}
	}

	/**
	 * The time as "yyyy-MM-dd HH:mm".
	 */
	public static String formatTimeMillisToMinutes(long timeMillis) {
		// Builds a new formatter on each call and formats in the default time zone. For example, 0
		// in a zone at +8 hours gives 1970-01-01 08:00.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(timeMillis));
	}

	/**
	 * The number of the local calendar day the time falls on, counted from 1970-01-01; the
	 * difference of two such numbers is the number of days between them.
	 */
	public static long formatTimeMillisToDays(long timeMillis) {
		// Adds the zone offset in effect at that instant to get local time before dividing.
		// Example at +8 hours: 72,000,000 ms (20:00 UTC on 1970-01-01) plus 28,800,000 is
		// 100,800,000, and dividing by 86,400,000 gives day 1, the local 2 January.
		return (timeMillis + TimeZone.getDefault().getOffset(timeMillis)) / DAY_MILLIS;
	}

	/**
	 * The hour of the day, 0 to 23.
	 */
	public static int getHoursFromTimeMillis(long timeMillis) {
		// Calendar.getInstance uses the default zone, so the hour is local.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeMillis);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
}
