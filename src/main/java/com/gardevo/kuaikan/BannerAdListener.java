/*
 * Logs each banner ad state change (no ad, closed, received, exposed, clicked) at info level under
 * the "admsg:" tag. No callback changes the activity or retries a load, so these messages are only
 * a trace of the banner's life cycle.
 */
package com.gardevo.kuaikan;

import android.util.Log;

import com.qq.e.ads.AdListener;

/**
 * 阅读器广告状态变化通知<br />
 * 日志跟踪BannerAD状态变化<br />
 * 不做任何处理
 */
final class BannerAdListener implements AdListener {

	final ReadActivity activity;

	BannerAdListener(ReadActivity activity) {
		this.activity = activity;
	}
    
    @Override
    public final void onNoAd() {
        Log.i("admsg:","Banner AD LoadFail");
    }

    @Override
    public final void onBannerClosed() {
        Log.i("admsg:","Banner AD Closed");
    }
    

    @Override
    public final void onAdReceiv() {
        Log.i("admsg:","Banner AD Ready to show");
    }

    @Override
    public final void onAdExposure() {
        Log.i("admsg:","Banner AD Exposured");
    }

    @Override
    public final void onAdClicked() {
        Log.i("admsg:","Banner AD Clicked");
    }	

}
