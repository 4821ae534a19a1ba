/*
 * Base list fragment: onCreateView finds the views, then calls initList and loadData. A subclass's
 * loadData calls request, and the response handlers hide the spinner and either pass the result
 * through showResult to onLoaded or show the retry button. The loading flag is true from request
 * until a response arrives.
 */
package com.gardevo.kuaikan.fragment.sub;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.model.parser.ResponseParser;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;

import java.util.List;

/**
 * 书城、搜索页里的列表页基类：一个列表，加载中与加载失败（点击重试）的提示。
 * 子类给出加载方式和点击；列表默认是一列文字（热词、榜单、分类、搜索记录），书籍列表另给adapter和结果处理。
 */
public abstract class BaseBookListFragment extends Fragment
	implements HttpRequest.ResponseCallback, View.OnClickListener, AdapterView.OnItemClickListener {

	protected ListView listView = null;
	protected ArrayAdapter<String> words = null;
	private View loadingView = null;
	private View retryView = null;
	private View emptyView = null;

	/**
	 * True while a request is out.
	 */
	protected boolean loading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_book_list, null);
		listView = (ListView) view.findViewById(R.id.lv_book_list);
		loadingView = view.findViewById(R.id.pb_book_list_loading);
		retryView = view.findViewById(R.id.btn_book_list_retry);
		emptyView = view.findViewById(R.id.tv_book_list_empty);
		// The views are looked up before initList and loadData because request, reached from
		// loadData, shows and hides loadingView and retryView.
		retryView.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		initList();
		loadData();
		return view;
	}

	protected void initList() {
		words = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(words);
	}

	protected abstract void loadData();

	@SuppressWarnings("unchecked")
	protected void onLoaded(Object result) {
		// The result must be a List<String>; the cast is unchecked, and clearing first replaces
		// the previous rows.
		words.clear();
		words.addAll((List<String>) result);
	}

	/**
	 * Sends a GET request; the answer comes back to onSuccess or onFailure.
	 */
	protected final void request(String url, ResponseParser parser) {
		loading = true;
		loadingView.setVisibility(View.VISIBLE);
		retryView.setVisibility(View.GONE);
		HttpExecutor.submitRequest(HttpRequest.newGetRequest(url, this, parser));
	}

	/**
	 * Hands the result on and shows the empty tip when the list stays empty.
	 */
	protected final void showResult(Object result) {
		onLoaded(result);
		// The empty view is attached only once a result arrives, so the empty tip does not show
		// while the first load is still running.
		listView.setEmptyView(emptyView);
	}

	@Override
	public void onSuccess(HttpRequest request) {
		// A response that arrives after the fragment is detached is ignored, and the views are
		// left untouched.
		if (!isAdded()) {
			return;
		}
		loading = false;
		loadingView.setVisibility(View.GONE);
		// A null result is shown as a failure: the retry button appears instead of the list.
		if (request.result == null) {
			retryView.setVisibility(View.VISIBLE);
		} else {
			showResult(request.result);
		}
	}

	@Override
	public void onFailure(HttpRequest request) {
		if (!isAdded()) {
			return;
		}
		loading = false;
		loadingView.setVisibility(View.GONE);
		retryView.setVisibility(View.VISIBLE);
	}

	/**
	 * 点击重试
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_book_list_retry) {
			// Retry calls the subclass's loadData again; in BookListFragment that asks for the
			// same page, because page only advances in onLoaded.
			loadData();
		}
	}
}
