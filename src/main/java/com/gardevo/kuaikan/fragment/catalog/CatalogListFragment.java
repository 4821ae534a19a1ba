/*
 * Catalog page of the catalog dialog: it lists a book's chapters and opens the chosen one.
 * onCreate finds the book on the shelf from the resourceid argument. onCreateView builds the list
 * and error views, restores the saved sort order, updates the dialog's order button and starts
 * loadCatalog, which runs a CatalogFetcher on HttpExecutor. CatalogHandler, held in handler,
 * applies result messages to the list on the main thread. The dialog's order button toggles the
 * sort order, which is saved in preferences; tapping a chapter reports it to the host activity and
 * closes the dialog.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.gardevo.kuaikan.Listeners;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.adapter.CatalogAdapter;
import com.gardevo.kuaikan.download.CatalogFetcher;
import com.gardevo.kuaikan.download.ChapterListTask;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.ChapterItem;
import com.gardevo.kuaikan.net.HttpExecutor;

import java.util.ArrayList;
import java.util.Collections;

public class CatalogListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * tag for debug purpose
	 */
	private static final String TAG = CatalogListFragment.class.getName();

	protected View errorTips = null; // 报错时的提示
	protected View errorLayout = null; // 报错和刷新布局
	protected View loadingView = null; // 菊花

	// 章节列表
	ListView listView = null;
	CatalogAdapter adapter = null;

	private String resourceId = null;
	/**
	 * Serial of the chapter being read, counting from 1; the adapter gets it, and the handler
	 * scrolls to it after a load.
	 */
	int serialId = 1;
	/**
	 * Null when the book is not on the shelf, in which case loadCatalog starts no fetch.
	 */
	CachedBook book = null;
	// book catalog sort order
	String sortOrder = "asc";

	private Listeners.Listener listener = null;

	/**
	 * Bound to the looper of the thread that constructs the fragment, so handleMessage runs on
	 * that thread.
	 */
	Handler handler = new CatalogHandler(this);

	public static CatalogListFragment newInstance(String resourceId,
			int chapterId) {
		CatalogListFragment fragment = new CatalogListFragment();
		Bundle args = new Bundle();
		args.putString("resourceid", resourceId);
		args.putInt("serialid", chapterId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.listener = (Listeners.Listener) activity;
			return;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must be implement OnDialogListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			this.resourceId = bundle.getString("resourceid");
			this.serialId = bundle.getInt("serialid");
			this.book = BookShelfManager.getInstance()
					.getBookById(this.resourceId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_catalog, null);
		this.errorTips = layout.findViewById(R.id.btn_load_error_tips);
		this.errorTips.setOnClickListener(this);
		this.loadingView = layout.findViewById(R.id.pb_loading);
		this.errorLayout = layout.findViewById(R.id.layout_load_error_tips);

		this.listView = (ListView) layout.findViewById(R.id.listview_book);
		this.listView.setOnItemClickListener(this);

		this.adapter = new CatalogAdapter(getActivity(), this.serialId);
		this.listView.setAdapter(this.adapter);

		// Defaults to "desc" when nothing is saved, which overrides the field's initial "asc".
		this.sortOrder = PreferenceManager.getInstance().getString(
				"book_catalog_sort", "desc");

		// This relies on the dialog having set instance in its onCreate, which runs before its
		// pager builds this page.
		CatalogDialogFragment.instance.updateOrderText(this.sortOrder);
		loadCatalog();
		return layout;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_load_error_tips)
			loadCatalog();
	}

	/**
	 * Flips between ascending and descending by re-sorting the adapter's list in place. It then
	 * saves the new order, relabels the button and scrolls: to the current chapter after switching
	 * to ascending, and to the top after switching to descending.
	 */
	public final void toggleSortOrder(Button button) {
		ArrayList<ChapterItem> items = null;
		if (this.sortOrder.equalsIgnoreCase("asc")) {
			sortByChapter();
			sortOrder = "desc";
			button.setText(R.string.txt_forward_order);
		} else {
			items = this.adapter.getChapters();
			if (items != null) {
				Collections.sort(items, new ChapterAscComparator(this));
			}
			sortOrder = "asc";
			button.setText(R.string.txt_reverse_order);
		}
		PreferenceManager.getInstance().putString("book_catalog_sort",
				this.sortOrder);
		this.adapter.notifyDataSetChanged();
		if (this.listView != null) {
			if (sortOrder == "asc")
				this.listView.setSelection(this.serialId - 1);
			else
				this.listView.setSelection(0);
		}
	}

	/**
	 * Sorts the adapter's chapters in place with ChapterDescComparator; the handler calls this
	 * after a load when the order is "desc".
	 */
	final void sortByChapter() {
		ArrayList<ChapterItem> items = this.adapter.getChapters();
		if (items != null) {
			Collections.sort(items, new ChapterDescComparator(this));
		}
	}

	/**
	 * Runs only when the book is known. It shows the spinner inside the error layout, then runs
	 * the fetch for resourceId with the book's serialNum off the main thread.
	 */
	private void loadCatalog() {
		if (this.book != null) {
			errorTips.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.VISIBLE);
			
			CatalogFetcher catalogFetcher = new CatalogFetcher(resourceId,
					this.book.serialNum, new CatalogCallback(this));
			HttpExecutor.submitRunnable(new ChapterListTask(catalogFetcher));
		}
	}

	/**
	 * Error state: the spinner is hidden and the error layout and retry button are shown; the
	 * retry button calls loadCatalog through onClick.
	 */
	protected final void showError() {
		this.loadingView.setVisibility(View.GONE);
		this.errorLayout.setVisibility(View.VISIBLE);
		this.errorTips.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null chapter still closes the dialog, but nothing is reported to the host.
		ChapterItem chapter = this.adapter.getChapter(position);
		if (this.listener != null && chapter != null) {
			this.listener.onChapterSelected(chapter.serialId, chapter.serialName);
		}
		if (CatalogDialogFragment.instance != null)
			CatalogDialogFragment.instance.dismiss();
	}

}
