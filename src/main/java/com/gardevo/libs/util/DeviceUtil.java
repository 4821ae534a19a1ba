/*
 * Caches screen metrics, status-bar height and a derived device id in static fields, and converts
 * between dp and pixels. initDeviceInfo must run before the one-argument dp2px and px2dp, because
 * they read the cached DENSITY. It sets DENSITY before computing the dip sizes. The Context
 * overloads read the metrics fresh instead.
 */
package com.gardevo.libs.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.UUID;

public class DeviceUtil {
	public static int SCREEN_HEIGHT = 0;
	public static int SCREEN_WIDTH = 0;
	public static float DENSITYDPI = DisplayMetrics.DENSITY_DEFAULT;
	/**
	 * This stays 0 until initDeviceInfo runs; until then dp2px(float) always returns 0, and
	 * px2dp(float) divides by zero.
	 */
	public static float DENSITY;
	public static float SCALED_DENSITY;
	public static int STATUS_BAR_HEIGHT = 0;

	public static float ScreenWidthInPixels;
	public static float ScreenHeightPixels;
	public static float ScreenWidthInDip;
	public static float ScreenHeightDip;

	private static String mDeviceId = null;


	public static void initDeviceInfo(Context context) {
		if (context == null)
			return;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		DeviceUtil.SCREEN_HEIGHT = metrics.heightPixels;
		DeviceUtil.SCREEN_WIDTH = metrics.widthPixels;
		DENSITYDPI = metrics.densityDpi;
		DENSITY = metrics.density;
		SCALED_DENSITY = metrics.scaledDensity;

		ScreenWidthInPixels = metrics.widthPixels;
		ScreenHeightPixels = metrics.heightPixels;
		ScreenWidthInDip = px2dp(ScreenWidthInPixels);
		ScreenHeightDip = px2dp(ScreenHeightPixels);
	}
	
	public static DisplayMetrics getDisplayMetrics(Context context) {
		if (context == null)
			return null;
		
		return context.getResources().getDisplayMetrics();
	}
	
	public static float getFontHeight(float fontSize) {
		return getFontHeight(new Paint(), fontSize);
	}

	public static float getFontHeight(Paint paint, float fontSize) {
		float fontHeight = 0;

		if (paint == null)
			return fontHeight;

		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// ascent is negative, so the difference is the full line height; for ascent -9.3 and
		// descent 2.4 it is 11.7, rounded up to 12.
		fontHeight = (float) Math.ceil(fm.descent - fm.ascent);
		return fontHeight;
	}	
	
	public static int dp2px(float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest integer; for
		// example, 10.3 dp at density 2.0 gives 21.1, which becomes 21. Negative results are
		// truncated toward zero.
		return (int) (dpValue * DENSITY + 0.5f);
	}

	public static int px2dp(float pxValue) {
		return (int) (pxValue / DENSITY + 0.5f);
	}
	
	public static int dp2px(Context context, float dpValue) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return (int) (dpValue * metrics.density + 0.5f);
	}

	public static int px2dp(Context context, float pxValue) {
		DisplayMetrics metrics = getDisplayMetrics(context);
		return (int) (pxValue / metrics.density + 0.5f);
	}
	
	public static int getStatusBarHeight(Context context) {
		int result = 0;
		
		if (context == null)
			return result;
		
		Rect frame = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        result = frame.top;
        	
		STATUS_BAR_HEIGHT = frame.top;
		
		return result;
    }
	
    public static String getDeviceId(Context context){ 
    	String deviceId = null;
    	
    	if (context == null)
			return deviceId;
    	
		// The id is computed once and then cached; the null-context check comes first, so a null
		// Context returns null even after caching.
		if (mDeviceId != null)
			return mDeviceId;
		
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
        
        String tmDevice = "" + tm.getDeviceId(); 
        String tmSerial = "" + tm.getSimSerialNumber(); 
         
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(),  
                      Settings.Secure.ANDROID_ID);  
         
        // The Android ID's hash fills the UUID's high 64 bits. For the low 64 bits, the device id
        // hash is shifted into the upper half and ORed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(),  
              ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode()); 
         
        deviceId = deviceUuid.toString(); 
        
        mDeviceId = deviceId;
         
        return deviceId; 
    } 
}
