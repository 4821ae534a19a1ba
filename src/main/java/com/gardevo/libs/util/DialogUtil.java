/*
 * Returns an AlertDialog.Builder that applies the given theme only when
 * SdkVersionUtil.hasHoneycomb() is true; otherwise the theme is ignored.
 */
package com.gardevo.libs.util;

import android.app.AlertDialog.Builder;
import android.content.Context;

public class DialogUtil {
	public static Builder getAlertDialog(Context ctx, int theme) {
		Builder dialog = null;
		if (SdkVersionUtil.hasHoneycomb()) {
			dialog = new Builder(ctx, theme);
		} else {
			dialog = new Builder(ctx);
		}
		return dialog;
	}
}
