/*
 * Reduces the active network to one code, -1, 0 or 1; the two boolean helpers are both derived
 * from that code.
 */
package com.gardevo.libs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The state of the active network.
 */
public final class ConnectionUtil {
	/**
	 * -1 no connected network, 0 Wi-Fi, 1 any other (mobile) network.
	 */
	public static int getNetworkType(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		// A null manager, no active network, or a network that is not yet connected all count as
		// none.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected type other than Wi-Fi, such as Ethernet, also returns 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
	}

	public static boolean isWifi(Context ctx) {
		return getNetworkType(ctx) == 0;
	}

	public static boolean isConnected(Context ctx) {
		return getNetworkType(ctx) != -1;
	}
}
