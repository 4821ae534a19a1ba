/*
 * Shows a full-screen, title-less notice with a title and content taken from the intent extras.
 * Touches outside the window and the back key are ignored, so the OK button, handled by
 * NoticeCloseListener, is the way out.
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gardevo.libs.util.LogUtil;

public class NoticeDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("NoticeDialogActivity -> onCreate.");

		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setFinishOnTouchOutside(false);
		
		this.setContentView(R.layout.activity_noticedialog);

		String title = "";
		String content = "";
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A missing key yields an empty string, so the view shows blank rather than null.
				title = bundle.getString("title", "");
				content = bundle.getString("content", "");
			}
		}

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
		TextView contentView = (TextView) findViewById(R.id.content);
		contentView.setText(content);
		findViewById(R.id.ok_btn).setOnClickListener(new NoticeCloseListener(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back keeps the user from closing the notice without pressing OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
