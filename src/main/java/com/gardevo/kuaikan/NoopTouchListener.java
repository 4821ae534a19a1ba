/*
 * Touch listener that makes a view absorb touches. Returning true keeps events from reaching the
 * view's own handlers.
 */
package com.gardevo.kuaikan;

import android.view.MotionEvent;
import android.view.View;

final class NoopTouchListener implements View.OnTouchListener {
    final ReadActivity activity;

    NoopTouchListener(ReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // 拦截了所有触屏事件，不响应外部点击动作
        return true;
    }
}
