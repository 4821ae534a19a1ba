/*
 * Stand-in for the Umeng push SDK's UmengRegistrar: no push service registers the device, so the
 * registration id is empty.
 */
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

	public static String getRegistrationId(Context context) {
		return "";
	}
}
