/*
 * Stand-in for the ad exposure helper com.b.a_2 that the GDT native ad is shown through: it wraps
 * the ad's view; a(id) picks a child view, a(text) puts text into it, a(url) is the ad image.
 * Exposure is not reported anywhere and no image is fetched: a(url) leaves the view's own
 * picture in place.
 */
package com.b;

import android.view.View;
import android.widget.TextView;

public class a_2 {

	private final View root;
	private View current;

	public a_2(View root) {
		this.root = root;
		this.current = root;
	}

	/** Picks the child view with this id (none when the wrapped view is null or lacks it). */
	public a_2 a(int id) {
		current = root == null ? null : root.findViewById(id);
		return this;
	}

	public a_2 a(CharSequence text) {
		if (current instanceof TextView) {
			((TextView) current).setText(text);
		}
		return this;
	}

	public a_2 a(String imageUrl) {
		return this;
	}
}
