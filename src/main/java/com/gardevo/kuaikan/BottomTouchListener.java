/*
 * Consumes every touch on the reader's bottom area by returning true, so the touch is not handled
 * further.
 */
package com.gardevo.kuaikan;

import android.view.MotionEvent;
import android.view.View;

final class BottomTouchListener implements View.OnTouchListener {

    final ReadActivity activity;

    BottomTouchListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        //bottom touch event
        return true;
    }

}
