/*
 * Recommendation dialog: loadData builds a request url from UrlBuilder type 32 plus the
 * URL-encoded book name and runs it through CacheLoadTask with BookListParser. onLoadSuccess fills
 * books and the list adapter side by side, and a tap opens BookDetailActivity for the chosen book
 * and closes the dialog. The list's pull-to-refresh is disabled, and reload just repeats loadData.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardevo.kuaikan.BookDetailActivity;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.model.BookDetail;
import com.gardevo.kuaikan.model.parser.BookListParser;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.util.UrlBuilder;
import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.pulltorefresh.PullToRefreshBase;
import com.gardevo.libs.pulltorefresh.PullToRefreshListView;
import com.gardevo.libs.util.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 相关推荐：同作者或同类的书，点击打开书籍详情
 */
public class RecommendDialog extends BaseLoadingDialogFragment {
	private static final String TAG = RecommendDialog.class.getName();

	/**
	 * Kept in the same order as the adapter's rows, so a row position indexes this list directly.
	 */
	private final ArrayList<BookDetail> books = new ArrayList<BookDetail>();
	private ArrayAdapter<String> adapter = null;

	public static RecommendDialog newInstance(String author, String resourceName) {
		RecommendDialog dialog = new RecommendDialog();
		Bundle args = new Bundle();
		args.putString("author", author);
		args.putString("resourcename", resourceName);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected void loadData() {
		String url = UrlBuilder.buildUrl(32);
		try {
			// If encoding throws, including when the name argument is null, the exception is
			// swallowed and the request goes out with the bare url.
			url += URLEncoder.encode(getArguments().getString("resourcename"), "utf-8");
		} catch (Exception e) {
		}
		new CacheLoadTask(HttpRequest.newGetRequest(url, loadCallback, BookListParser.getInstance())).execute();
	}

	@Override
	protected void initViews(View layout) {
		((TextView) layout.findViewById(R.id.tv_dialog_title)).setText(R.string.title_recommend);
		this.listView = (PullToRefreshListView) layout.findViewById(R.id.lv_dialog_list);
		this.listView.setMode(PullToRefreshBase.Mode.DISABLED);
		this.adapter = new ArrayAdapter<String>(getActivity(), R.layout.adapter_dialog_item, R.id.tv_item_title);
		this.listView.getRefreshableView().setAdapter(this.adapter);
	}

	@Override
	protected void initEvents() {
		this.listView.getRefreshableView().setOnItemClickListener(this);
	}

	@Override
	protected void onLoadError(HttpError error) {
		LogUtil.d(TAG, error != null ? error.getErrorMsg() : "no result");
	}

	@Override
	protected void onLoadSuccess(Object result) {
		// Both lists are cleared first, so a repeated load replaces the rows instead of adding to
		// them; each row reads name - author.
		this.books.clear();
		this.books.addAll(BookListParser.getBooks(result));
		this.adapter.clear();
		for (BookDetail book : this.books) {
			this.adapter.add(book.resourceName + " - " + book.author);
		}
	}

	@Override
	protected void reload() {
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The detail screen receives resourceid and resourcename, and the dialog is dismissed
		// right after it starts.
		BookDetail book = this.books.get(position);
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("resourceid", book.resourceId);
		bundle.putString("resourcename", book.resourceName);
		intent.putExtras(bundle);
		startActivity(intent);
		dismiss();
	}
}
