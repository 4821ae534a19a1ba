/*
 * WebViewClient for the browser screen; its URL override defers to the default WebViewClient
 * behaviour, so no link is intercepted here.
 */
package com.gardevo.kuaikan;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserWebViewClient extends WebViewClient {
	
	final BrowserActivity activity;
	
	BrowserWebViewClient(BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

}
