/*
 * Stand-in for the Umeng social SDK's UMImage: an image to share, here made from a drawable
 * resource.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final int resourceId;

	public UMImage(Context context, int resourceId) {
		this.resourceId = resourceId;
	}

	/** The drawable resource the image was made from. */
	public int getResourceId() {
		return resourceId;
	}
}
