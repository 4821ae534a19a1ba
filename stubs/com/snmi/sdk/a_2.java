/*
 * Stand-in for the SNMI ads SDK's set-up entry (a_2.a: initialise with the app id). There is no ad
 * server, so it does nothing.
 */
package com.snmi.sdk;

import android.content.Context;

public class a_2 {

	public static void a(Context context, String appId) {
	}
}
