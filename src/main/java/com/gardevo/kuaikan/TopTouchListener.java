/*
 * Consumes every touch on the reader's top area by returning true, so the touch is not handled
 * further.
 */
package com.gardevo.kuaikan;

import android.view.MotionEvent;
import android.view.View;

final class TopTouchListener implements View.OnTouchListener {
	
	final ReadActivity activity;
	
	TopTouchListener(ReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		//top touch event
        return true;
	}
	
}
