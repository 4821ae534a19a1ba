/*
 * Stand-in for the Umeng analytics SDK's online-config listener: told the parameters that an
 * online-config update brought (null when none came).
 */
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
	public void onDataReceived(JSONObject json);
}
