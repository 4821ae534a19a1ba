/*
 * Keeps at most one progress dialog in a static field: show cancels any current one before opening
 * a new cancelable spinner dialog, and dismiss cancels and clears it; errors in both are
 * swallowed.
 */
package com.gardevo.kuaikan.util2;

import android.app.ProgressDialog;
import android.content.Context;

import com.gardevo.kuaikan.R;

public final class ProgressDialogUtil {
	private static ProgressDialog progressDialog = null;
	
	/** 创建并且显示Dialog, 先取消已有的Dialog. */
    public static void show(final Context context, final String message) {
		// A null context shows nothing and leaves any current dialog open.
		if (context != null) {
			try {
				if (progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
				progressDialog = ProgressDialog.show(context, "", message);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.spinner));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    }

    /** Delete progress dialog. */
    public static void dismiss() {
    	try {
			if (progressDialog != null) {
				progressDialog.cancel();
				progressDialog = null;
			}
    	} catch (Exception e) {
    		// nothing to do.
    	}
    }
}
