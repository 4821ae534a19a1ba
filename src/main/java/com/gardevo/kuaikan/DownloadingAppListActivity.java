/*
 * Tab page listing unfinished app downloads, built once from a query of AppDownloadManager and
 * kept current by the adapter itself. A DataSetObserver on the adapter recomputes the empty tips
 * and the edit button state whenever the data changes. The edit, select-all, delete and done
 * controls act through listeners that reach the package-visible adapter and setEditMode.
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.adapter.DownloadingListAdapter;
import com.gardevo.kuaikan.util.download.AppDownloadManager;
import com.gardevo.kuaikan.util.download.DownloadItemView;

/**
 * The running, paused and failed app downloads (a tab of DownloadAppTabActivity). The list follows
 * the download store as it changes; in edit mode rows can be picked and deleted.
 */
public class DownloadingAppListActivity extends Activity implements DownloadItemView.ItemActionListener {

	DownloadingListAdapter adapter;

	private View emptyView;
	private View editButton;
	private View editBar;
	private CheckBox selectAllBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_app_list);

		AppDownloadManager downloadHelper = AppDownloadManager.getInstance(this);
		// The adapter gets the query result up front; unlike the finished list, nothing queries
		// again on resume.
		adapter = new DownloadingListAdapter(this, downloadHelper.queryDownloading(), this, downloadHelper);
		((ListView) findViewById(R.id.lv_download)).setAdapter(adapter);

		emptyView = findViewById(R.id.empty_tips);
		((TextView) emptyView).setText(R.string.downloading_empty);
		editButton = findViewById(R.id.btn_edit);
		editButton.setOnClickListener(new DownloadingEditClickListener(this));
		editBar = findViewById(R.id.layout_edit_bar);
		selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
		selectAllBox.setOnCheckedChangeListener(new DownloadingCheckedListener(this));
		findViewById(R.id.btn_delete).setOnClickListener(new DownloadingDeleteClickListener(this));
		findViewById(R.id.btn_done).setOnClickListener(new DownloadingDoneClickListener(this));

		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				updateEmptyState();
			}
		});
		// Called once directly because the observer only hears later changes, not the first
		// contents.
		updateEmptyState();
	}

	@Override
	protected void onDestroy() {
		// Giving the adapter a null cursor before the activity goes lets go of the query from
		// onCreate.
		adapter.changeCursor(null);
		super.onDestroy();
	}

	void setEditMode(boolean edit) {
		// Unchecking first makes every mode switch start with select-all off; when it was on,
		// Android also fires DownloadingCheckedListener.
		selectAllBox.setChecked(false);
		adapter.setSelectMode(edit);
		editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
		editButton.setVisibility(edit ? View.GONE : View.VISIBLE);
		// This notification also reaches the observer registered in onCreate, so the empty state
		// is checked again.
		adapter.notifyDataSetChanged();
	}

	/**
	 * The empty tips show when there is no download; editing needs one.
	 */
	void updateEmptyState() {
		boolean empty = adapter.getCount() == 0;
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		editButton.setEnabled(!empty);
	}

	/**
	 * The picks are kept by the items themselves, which delete reads.
	 */
	@Override
	public void onItemCheckedChanged(long id, boolean checked) {
	}
}
