/*
 * Hosts two child activities as tabs through the ActivityGroup's local activity manager, with
 * custom tab buttons and a gesture detector that sees every touch. The tab host is kept in a
 * static field so that other classes in the package can reach the open screen's tabs. It is
 * cleared on destroy.
 */
package com.gardevo.kuaikan;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.gardevo.libs.util.LogUtil;

/**
 * The app downloads: two tabs hosting the running downloads (DownloadingAppListActivity) and the
 * finished ones (DownloadedAppListActivity). The back button or a rightward fling closes it.
 */
@SuppressWarnings("deprecation")
public class DownloadAppTabActivity extends ActivityGroup {

	/**
	 * The tabs of the open download screen, null when none is open.
	 */
	static TabHost tabHost;

	/**
	 * Read from "key_app_id", as BrowserActivity hands it on: the app type of the page that opened
	 * the screen.
	 */
	int appType = 0;

	private GestureDetector gestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_app_tab);

		appType = getIntent().getIntExtra("key_app_id", 0);
		LogUtil.d("DownloadAppTabActivity", "onCreate appType : " + appType);

		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must get the local activity manager before tabs whose content is an Intent are
		// added, or those tabs cannot start their activities.
		tabHost.setup(getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec("downloadinglist").setIndicator("downloadinglist")
				.setContent(new Intent(this, DownloadingAppListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("downloadedlist").setIndicator("downloadedlist")
				.setContent(new Intent(this, DownloadedAppListActivity.class)));

		View downloadingTab = findViewById(R.id.tab_downloading);
		View downloadedTab = findViewById(R.id.tab_downloaded);
		downloadingTab.setOnClickListener(new DownloadingTabClickListener(this, downloadingTab, downloadedTab));
		downloadedTab.setOnClickListener(new DownloadedTabClickListener(this, downloadingTab, downloadedTab));
		// Only the look is set here: the first tab added is the host's current one, so the
		// downloading button starts selected to match.
		downloadingTab.setSelected(true);

		findViewById(R.id.top_btn_back).setOnClickListener(new FinishActivityClickListener(this));
		gestureDetector = new GestureDetector(this, new FlingFinishGestureListener(this));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector first, but its result is ignored and the event still
		// goes on to the views, so taps and scrolls in the lists keep working.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		// Cleared only if the static field still holds this screen's own tab host, so a newer
		// screen that has replaced it keeps its reference.
		if (tabHost == findViewById(android.R.id.tabhost)) {
			tabHost = null;
		}
		super.onDestroy();
	}
}
