/*
 * Fills the shelf's native ad view whenever the ad manager shows an ad.
 */
package com.gardevo.kuaikan.fragment;

import com.gardevo.ad.NativeAdShowListener;
import com.gardevo.kuaikan.R;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

final class NativeAdBinder implements NativeAdShowListener {

    final BookShelfFragment fragment;

	NativeAdBinder(BookShelfFragment fragment) {
        this.fragment = fragment;
	}

	@Override
	public final void onNativeAdShow(com.b.a_2 exposureInfo, GDTNativeAdDataRef nativeAdDataRef) {
        // Nothing is set if either argument is null. Otherwise the ad's icon URL, description and
        // title are each passed to exposureInfo together with a view id.
        if (exposureInfo != null && nativeAdDataRef != null) {
            exposureInfo.a(R.id.iv_game_icon).a(nativeAdDataRef.getIconUrl());
            exposureInfo.a(R.id.tv_game_desc).a((CharSequence) nativeAdDataRef.getDesc());
            exposureInfo.a(R.id.tv_game_name).a((CharSequence) nativeAdDataRef.getTitle());
        }
	}

}
