/*
 * Builds and caches a per-app device identifier in the static field did. getDid calls initDid
 * lazily. initDid starts from the telephony device ID, or else a value kept in the private
 * preferences file "did_share", and gives length-normalised IDs a saved random suffix. It then
 * prefixes four characters of Md5Util.md5 over the ID plus the package name. Nothing is recomputed
 * once did is non-empty.
 */
package com.gardevo.libs.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DidUtil {
	private static final String SHARE_PREF_NAME = "did_share";

	public static final String KEY_DID = "did";
	public static final String KEY_MID = "mid";

	/**
	 * Stays empty until initDid gets a usable ID; a null context just returns the current value.
	 */
	private static String did = "";

	public static String getDid(Context ctx) {
		if (ctx == null) {
			return did;
		} else {
			if (TextUtils.isEmpty(did)) {
				initDid(ctx);
			}
			LogUtil.d("DidUtil -> getDid : " + did);
			return did;
		}
	}

	public static void initDid(Context ctx) {
		if (ctx != null) {
			if (TextUtils.isEmpty(did)) {
				TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				String deviceId = null;
				if (tm != null) {
					deviceId = tm.getDeviceId();
				}
				if (!TextUtils.isEmpty(deviceId)) {
					LogUtil.d("DidUtil -> initDid device id : " + deviceId);
				} else {
					LogUtil.d("DidUtil -> initDid device id is null.");
				}
				SharedPreferences sp = ctx.getSharedPreferences(SHARE_PREF_NAME, Context.MODE_PRIVATE);
				// The saved mid value keeps the fallback stable across launches; on first use the
				// current time in milliseconds is stored as that value.
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = sp.getString(KEY_MID, "");
					if (TextUtils.isEmpty(deviceId)) {
						deviceId = System.currentTimeMillis() + "";
						sp.edit().putString(KEY_MID, deviceId).commit();
					}
				}
				if (!TextUtils.isEmpty(deviceId)) {
					// IDs of 14 to 16 characters are kept whole. Any other length is cut to at
					// most 13 characters and gets "|" plus six UUID characters saved under did.
					// For example, a 20-character ID becomes its first 13 characters, "|" and the
					// saved six characters.
					if (deviceId.length() > 16 || deviceId.length() < 14) {
						if (deviceId.length() > 13) {
							deviceId = deviceId.substring(0, 13);
						}
						String sub_id = sp.getString(KEY_DID, "");
						if (TextUtils.isEmpty(sub_id)) {
							sub_id = UUID.randomUUID().toString();
							if (sub_id.length() > 6) {
								sub_id = sub_id.substring(0, 6);
							}
							sp.edit().putString(KEY_DID, sub_id).commit();
						}
						deviceId += "|" + sub_id;
					}
					// Hashing in the package name means the same device yields different prefixes
					// in different apps.
					did = Md5Util.md5(deviceId + ctx.getPackageName()).substring(0, 4) + deviceId;
					LogUtil.d("DidUtil -> initDid did : " + did);
				}
			}
		}
	}

}
