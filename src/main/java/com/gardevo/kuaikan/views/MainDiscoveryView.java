/*
 * Hosts a WebView that, once inflated, runs with JavaScript enabled, routes page loading through a
 * DiscoveryWebClient bound to this view and opens AppConfig.homeUrl; it ignores MainPartView
 * events and only registers the inherited ImageCache listener.
 */
package com.gardevo.kuaikan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.features.AppConfig;

public class MainDiscoveryView extends MainPartView
{
  private WebView webView = null;

  public MainDiscoveryView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();

    this.webView = ((WebView)findViewById(R.id.webview));
    this.webView.getSettings().setJavaScriptEnabled(true);
    this.webView.setWebViewClient(new DiscoveryWebClient(this));
      this.webView.loadUrl(AppConfig.homeUrl);
  }

  @Override
  public final void onEvent(int event, int value)
  {
  }

  @Override
  public final void registerListener()
  {
    super.registerListener();
  }
}
