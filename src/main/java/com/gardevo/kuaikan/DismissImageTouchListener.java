/*
 * Dismisses an image on its first touch: clears its drawable, hides it, detaches this listener and
 * consumes the event.
 */
package com.gardevo.kuaikan;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

final class DismissImageTouchListener implements View.OnTouchListener {
    final ReadActivity activity;

    DismissImageTouchListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        ((ImageView) v).setImageDrawable(null);
        v.setVisibility(View.GONE);
        v.setOnTouchListener(null);
        // Returning true skips the view's own touch handling.
        return true;
    }
}
