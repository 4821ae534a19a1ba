/*
 * Reads a package name and a URL from the private "qd" preferences and tries to start that
 * package's main activity. If the app is not installed or no activity starts, it opens the URL
 * with ACTION_VIEW instead, and it finishes in every case.
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import java.util.List;

import com.gardevo.libs.util.Utils;

/**
 * 打开已保存的应用，失败时打开保存的链接
 */
public class QDShortcutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sp = getSharedPreferences("qd", Context.MODE_PRIVATE);
		String pkg = sp.getString("package", "");
		String url = sp.getString("url", "");
		// 判断应用是否安装
		if (!Utils.isAppInstalled(this, pkg) || !launchPackageActivity(pkg)) {
			Uri uri = Uri.parse(url);
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		finish();
	}

	/**
	 * 跳转到指定包名的应用
	 */
	private boolean launchPackageActivity(String packagename) {
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(packagename, 0);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.setPackage(pi.packageName);

			List<ResolveInfo> apps = getPackageManager()
					.queryIntentActivities(resolveIntent, 0);
			for (ResolveInfo ri : apps) {
				try {
					String packageName = ri.activityInfo.packageName;
					String className = ri.activityInfo.name;

					Intent i = new Intent(Intent.ACTION_MAIN);
					i.setComponent(new ComponentName(packageName, className));
					startActivity(i);
					return true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return false;
	}

}
