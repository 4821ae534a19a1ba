/*
 * Opens FattenActivity when the fatten footer is tapped; updateFattenArea sets a new instance on
 * that area each time it runs.
 */
package com.gardevo.kuaikan.fragment;

import android.content.Intent;
import android.view.View;

import com.gardevo.kuaikan.FattenActivity;

final class FattenClickListener implements View.OnClickListener {
    final BookShelfFragment fragment;

	FattenClickListener(BookShelfFragment fragment) {
        this.fragment = fragment;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(fragment.activity, FattenActivity.class);
		fragment.activity.startActivity(intent);
	}
}
