/*
 * Stand-in for the Umeng social SDK's WXCallbackActivity: the screen WeChat returns to after a
 * share or sign-in. No WeChat call is ever made, so it just closes.
 */
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
