/*
 * Checks for a home-screen shortcut by querying the launcher's favorites provider for a row titled
 * with the app name; any row means true, while a null cursor, no rows or an exception mean false.
 */
package com.gardevo.kuaikan.util2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.gardevo.kuaikan.R;
import com.gardevo.libs.util.LogUtil;

/** Shortcut to desktop utils.*/
public final class ShortcutUtil  {
	
	/** 获取系统的判断快捷方式 */
    public static boolean isShortcutInstalled(final Context context) {
    	boolean result = false;
		String uriStr;
	    // Below API 8 the launcher.settings authority is queried, otherwise launcher2.settings; a
	    // launcher exposing neither gives false.
	    if (Build.VERSION.SDK_INT < 8) { 
	    	uriStr = "content://com.android.launcher.settings/favorites?notify=false";
	    } else {
	       uriStr = "content://com.android.launcher2.settings/favorites?notify=false";
	    }
	    final Uri uri = Uri.parse(uriStr);
	    
	    try {
	        ContentResolver resolver = context.getContentResolver();
	        // Matches on title alone, so any favorite named like the app counts.
	        final Cursor cursor = resolver.query(uri, null, "title=?", new String[] { context.getString(R.string.app_name)}, null);
	        if (cursor != null && cursor.moveToFirst()) {
			      	result = true;
			      	cursor.close();
	        } else {
	        	LogUtil.d("ShortcutUtils -> isShortCutInstalled cursor is null.");
	        	if (cursor != null) {
	        		cursor.close();
	        	}
	        	result= false;
	        }
	    } catch (Exception e) {
	      e.printStackTrace();
	      result= false;
	    }
	     return result;
    }
}
