/*
 * Shows a static text page: the help title and text when the "from" extra equals "help" in any
 * case, otherwise the disclaimer title and text. The back button closes it, and the activity
 * registers with the application's activity list on create and removes itself on destroy.
 */
package com.gardevo.kuaikan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.TextView;

public class MianzeActivity extends FragmentActivity {
	private final String TAG = MianzeActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((KuaikanApplication) this.getApplication()).addActivity(this);
		
		this.setContentView(R.layout.layout_mianze);
		
		String from = this.getIntent().getStringExtra("from");
		// A null or empty "from" falls to the disclaimer branch; the isEmpty check keeps
		// equalsIgnoreCase from running on null.
		if (!TextUtils.isEmpty(from) && from.equalsIgnoreCase("help")) {
			((TextView) this.findViewById(R.id.tv_top_title)).setText(R.string.help_title);
			((TextView) this.findViewById(R.id.tv_help_content)).setText(R.string.help_content);
		} else {
			((TextView) this.findViewById(R.id.tv_top_title)).setText(R.string.mianze_title);
			((TextView) this.findViewById(R.id.tv_help_content)).setText(R.string.mianze_content);
		}

		this.findViewById(R.id.top_btn_back).setOnClickListener(new CloseClickListener(this));
	}
	
	@Override
	protected void onDestroy() {
		((KuaikanApplication) this.getApplication()).removeActivity(this);
		super.onDestroy();
	}
}
