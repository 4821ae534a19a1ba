/*
 * Runs on the manager's handler thread after LoadBitmapTask. It puts the downloaded bitmap into
 * the bookshelf view's image and makes the view visible.
 */
package com.gardevo.kuaikan;

import android.view.View;
import android.widget.ImageView;

final class SetBitmapTask implements Runnable {
    final LoadBitmapTask task;

    SetBitmapTask(LoadBitmapTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
		ImageView img = (ImageView) task.manager.bookshelfView.findViewById(R.id.img);
		// A null bitmap from a failed download clears the image, but the view is still shown.
		img.setImageBitmap(task.manager.bookshelfBitmap);
		task.manager.bookshelfView.setVisibility(View.VISIBLE);
	}
}
