/*
 * Resizes a bitmap with filtering. The aspect ratio is not kept, so sizes that don't match it
 * distort the image.
 */
package com.gardevo.libs.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public final class ImageUtil {
	/**
	 * The bitmap scaled to width x height.
	 */
	public static Bitmap imageZoom(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
