/*
 * Base list activity that inflates its layout, registers with the application, wires the back
 * button to finish, and reports page start and end to MobclickAgent analytics under the given page
 * name.
 */
package com.gardevo.kuaikan;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gardevo.kuaikan.util2.AppContextHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 带有图标标题的漫画列表基类Activity
 *
 */
public abstract class BaseListActivity extends FragmentActivity implements View.OnClickListener {
	
	private String pageName = null;
	
	private int layoutId = 0;
	
	protected BaseListActivity(int layoutId, String pName) {
		this.layoutId = layoutId;
		this.pageName = pName;
	}
	
	/**
	 * Uses the shared book list layout.
	 */
	protected BaseListActivity(String pName) {
		this(R.layout.layout_base_booklist, pName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		AppContextHolder.setAppContext(this.getApplicationContext());
		((KuaikanApplication) getApplication()).addActivity(this);
		
		// 返回按钮
		View backBtn = findViewById(R.id.top_btn_back);
		// Requires the layout to have a top_btn_back view, and subclass content is set up only
		// afterwards through initContent.
		backBtn.setOnClickListener(this);
		
		initContent();
	}
	
	protected abstract void initContent();

	@Override
	protected void onDestroy() {
		((KuaikanApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page before pausing the session, the reverse of the order used in onResume.
		MobclickAgent.onPageEnd(pageName); // 页面名称
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		MobclickAgent.onResume(this);
	}
}
