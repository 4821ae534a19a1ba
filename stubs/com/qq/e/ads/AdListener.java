/*
 * Stand-in for the GDT (Tencent ads) SDK's AdListener: told what becomes of a banner ad.
 */
package com.qq.e.ads;

public interface AdListener {
	public void onAdReceiv();

	public void onNoAd();

	public void onAdExposure();

	public void onAdClicked();

	public void onBannerClosed();
}
