/*
 * Shows a web page chosen by the key.app.id extra in a WebView with JavaScript on, and a download
 * button that opens DownloadAppTabActivity for the same app type. The back key steps back through
 * the page history before closing the screen.
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.gardevo.libs.util.LogUtil;

public class BrowserActivity extends Activity implements View.OnClickListener {
    private WebView webView = null;

    private TextView titleView = null;

    private Button downloadButton = null;

    private String url = "";

    /**
     * 0 when no extra is given; only 1001 selects a title and a page.
     */
    int appType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_browser);

        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.top_title_name);
        downloadButton = (Button) findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            appType = getIntent().getExtras().getInt("key.app.id");
            LogUtil.d("BrowserActivity", "initData appType : " + appType);

            switch (appType) {
                case 1001:
                    titleView.setText(R.string.game_app_name);
                    url = "http://m.gamecenter.example/channel/gamecenter/index.html?fr=10014";
                    break;

                // Any other type keeps the default title and url.
                default:
                    break;
            }
        }

        // Any exception during WebView setup or loading is swallowed and the screen stays open.
        try {
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new BrowserWebViewClient(this));
            webView.setDownloadListener(new BrowserDownloadListener(this));
            webView.loadUrl(url);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it goes back in the WebView history when possible, otherwise it
        // closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            try {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            } catch (Exception ignore) {
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_download:
                Intent intent = new Intent(this, DownloadAppTabActivity.class);
                // Passed under key_app_id, a different key from the key.app.id this screen reads.
                intent.putExtra("key_app_id", appType);
                startActivity(intent);
                break;
            default:

                break;
        }
    }
}
