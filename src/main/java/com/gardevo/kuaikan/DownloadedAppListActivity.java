/*
 * Tab page listing finished app downloads from AppDownloadManager, read again on every resume so
 * changes made while it was hidden appear. The edit and done buttons toggle edit mode through
 * setEditMode, which swaps the edit button for the edit bar. The select-all box and the delete
 * button act through their own listeners on the package-visible adapter.
 */
package com.gardevo.kuaikan;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.adapter.DownloadedListAdapter;
import com.gardevo.kuaikan.util.download.AppDownloadManager;
import com.gardevo.kuaikan.util.download.DownloadItemView;

/**
 * The finished app downloads (a tab of DownloadAppTabActivity), read again each time it shows. A
 * tap opens the file; in edit mode rows can be picked and deleted with their files.
 */
public class DownloadedAppListActivity extends Activity implements DownloadItemView.ItemActionListener {

	DownloadedListAdapter adapter;

	private AppDownloadManager downloadHelper;
	private View emptyView;
	private View editButton;
	private View editBar;
	private CheckBox selectAllBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_app_list);

		downloadHelper = AppDownloadManager.getInstance(this);
		adapter = new DownloadedListAdapter(this, this, downloadHelper);
		((ListView) findViewById(R.id.lv_download)).setAdapter(adapter);

		emptyView = findViewById(R.id.empty_tips);
		((TextView) emptyView).setText(R.string.downloaded_empty);
		editButton = findViewById(R.id.btn_edit);
		editButton.setOnClickListener(new DownloadedEditClickListener(this));
		editBar = findViewById(R.id.layout_edit_bar);
		selectAllBox = (CheckBox) findViewById(R.id.cb_select_all);
		selectAllBox.setOnCheckedChangeListener(new DownloadedCheckedListener(this));
		findViewById(R.id.btn_delete).setOnClickListener(new DownloadedDeleteClickListener(this));
		findViewById(R.id.btn_done).setOnClickListener(new DownloadedDoneClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDownloadedData();
	}

	/**
	 * Reads the finished downloads from the store into the list.
	 */
	void loadDownloadedData() {
		// The whole list is replaced from a fresh query rather than patched.
		adapter.setItems(downloadHelper.queryDownloaded());
		adapter.notifyDataSetChanged();

		boolean empty = adapter.getCount() == 0;
		// With no rows the edit button is disabled, so edit mode cannot be entered on an empty
		// list.
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		editButton.setEnabled(!empty);
	}

	void setEditMode(boolean edit) {
		// Unchecking first means each mode switch starts with select-all off; if it was on,
		// Android also fires DownloadedCheckedListener for the change.
		selectAllBox.setChecked(false);
		adapter.setSelectMode(edit);
		editBar.setVisibility(edit ? View.VISIBLE : View.GONE);
		// The edit button and the edit bar are always shown opposite each other.
		editButton.setVisibility(edit ? View.GONE : View.VISIBLE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The picks are kept by the items themselves, which delete reads.
	 */
	@Override
	public void onItemCheckedChanged(long id, boolean checked) {
	}
}
