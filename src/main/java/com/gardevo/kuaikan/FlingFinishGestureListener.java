/*
 * Closes the download tab activity on a fast, mostly horizontal fling to the right.
 */
package com.gardevo.kuaikan;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.gardevo.libs.util.DeviceUtil;

final class FlingFinishGestureListener extends GestureDetector.SimpleOnGestureListener {
	
	final DownloadAppTabActivity activity;
	
	FlingFinishGestureListener(DownloadAppTabActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		// Requires a rightward speed over 450 px/s, with horizontal speed over three times the
		// vertical, then a drag of at least 40% of the screen width; on a 1080 px screen that is
		// 432 px. A vertical speed of zero gives an infinite ratio and passes.
		if (velocityX > 450 && (velocityX / Math.abs(velocityY)) > 3) {
            if (e2 != null && e1 != null && (e2.getX() - e1.getX()) >= DeviceUtil.ScreenWidthInPixels * 0.4f) {
                this.activity.finish();
            }
        }

        return super.onFling(e1, e2, velocityX, velocityY);
	}

}
