/*
 * Callback that receives each shown ad together with its exposure information.
 */
package com.gardevo.ad;

import com.b.a_2;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

public interface NativeAdShowListener {
	public void onNativeAdShow(a_2 exposureInfo, GDTNativeAdDataRef ad);
}
