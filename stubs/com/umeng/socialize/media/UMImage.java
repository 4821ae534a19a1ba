/*
 * Stand-in for the Umeng social SDK's UMImage: an image to share, here made from a drawable
 * resource; nothing reads it.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resourceId) {
	}
}
