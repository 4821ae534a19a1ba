/*
 * Stand-in for the Umeng social SDK's QZoneSsoHandler: Qzone single sign-on (see UMSsoHandler).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	/** The stand-in's own request code for the Qzone sign-on screen. */
	public static final int REQUEST_CODE = 5001;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(REQUEST_CODE);
	}
}
