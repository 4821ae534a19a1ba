package com.gardevo.kuaikan.util2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.Md5Util;

import java.util.UUID;

/** 获取设置的did。 */
public final class DeviceIdUtil {
	/**
	 * Cached after the first successful init; initDid then returns early.
	 */
	private static String did = null;

	/** Get the did, init it if needed. */
	public static String getDid() {
		if (TextUtils.isEmpty(did)) {
			Context context = AppContextHolder.getAppContext();
			initDid(context);
		}
		LogUtil.d("DidUtil -> getDid : " + did);
		return did;
	}
	
	/** Init the did. */
	public static void initDid(Context context) {
		if (!TextUtils.isEmpty(did)) {
			return;
		}
		String local_mid = "";
		// context must be non-null. A null from getDeviceId is treated as empty below.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			local_mid = tm.getDeviceId();
		}
		if (!TextUtils.isEmpty(local_mid)) {
			LogUtil.d("device id : " + local_mid);
		} else {
			LogUtil.d("device id is null.");
		}

		PreferenceManager prefs = PreferenceManager.getInstance();
		// if there is no device id, get the mid in the prefs.
		// if mid in the prefs is empty, generate it with the current time and write it to the prefs.
		if (TextUtils.isEmpty(local_mid)) {
			// With no device id, a millis value is stored under "mid" once and reused, so the id
			// stays the same across runs.
			local_mid = prefs.getString("mid", "");
			if (TextUtils.isEmpty(local_mid)) {
				local_mid = String.valueOf(System.currentTimeMillis());
				prefs.putString("mid", local_mid);
			}
		}
		// if the length of local_mid is not 14-16, cut it to 13 and append the saved random did.
		// the did is then prefixed with 4 chars of the md5.
		if (!TextUtils.isEmpty(local_mid)) {
			String temp= local_mid;
			// Ids of 14 to 16 chars are kept as is. Others are cut to 13 chars and get "|" plus
			// the first 6 chars of a stored random UUID. A 13-digit millis value thus becomes 20
			// chars.
			if (temp.length() > 16 || temp.length() < 14) {
				if (temp.length() > 13) {
					temp = temp.substring(0,13);
				}
				String temp_did = prefs.getString("did", "");
				if (TextUtils.isEmpty(temp_did)) {
					// get the did: UUID.randomUUID, and write the did to sp.
					temp_did = UUID.randomUUID().toString();
					if (temp_did.length() > 6) {
						temp_did = temp_did.substring(0,6);
					}
					prefs.putString("did", temp_did);
				}
				// 拼接did
				temp += "|" + temp_did;
			}
			// 拼接md5的4位。
			String md5_str = new StringBuilder(temp).append("kuaikannovel").toString();
			// did is the first 4 hex chars of md5(temp + "kuaikannovel") followed by temp, e.g. 4
			// + 20 = 24 chars in the millis case.
			String md5 = Md5Util.md5(md5_str).substring(0, 4);
			did = new StringBuilder(md5).append(temp).toString();
		}
	}
}
