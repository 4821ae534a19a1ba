/*
 * Base for full-screen dialogs that load data over HTTP and show a spinner, an error panel and a
 * retry button. Subclasses start loading in loadData, build their views in initViews and
 * initEvents, and receive results through onLoadSuccess or onLoadError. LoadResultListener routes
 * request outcomes to those hooks and toggles the shared loading and error views. CacheLoadTask
 * tries a cached response first and submits the network request only when nothing usable is
 * cached. Tapping the error button shows the spinner and calls reload half a second later.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.BookDataSource;
import com.gardevo.kuaikan.data.CachedDataSource;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.pulltorefresh.PullToRefreshListView;
import com.gardevo.libs.util.LogUtil;

public abstract class BaseLoadingDialogFragment extends DialogFragment
		implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = BaseLoadingDialogFragment.class.getName();

	protected LayoutInflater inflater = null;
	protected PullToRefreshListView listView = null;
	protected View errorTips = null;
	protected View errorLayout = null;
	protected View loadingView = null;
	/**
	 * Set by the constructor to R.layout.fragment_source and inflated in onCreateView.
	 */
	private int layoutRes = 0;
	/**
	 * Shared callback for the requests that subclasses make; it holds this fragment, so results
	 * come back to the abstract hooks.
	 */
	protected HttpRequest.ResponseCallback loadCallback = new LoadResultListener(this);

	protected BaseLoadingDialogFragment() {
		this.layoutRes = R.layout.fragment_source;
	}

	/**
	 * Reads a cached response for the request on a background thread and parses it with the
	 * request's own parser. On the main thread, a parsed result goes straight to onLoadSuccess and
	 * hides the error panel; otherwise the request is sent to HttpExecutor.
	 */
	protected final class CacheLoadTask extends AsyncTask<String, Integer, Object> {
		private HttpRequest request = null;

		private BookDataSource cache = null;

		@Override
		protected final Object doInBackground(String... params) {
			if (this.cache != null) {
				String key = request.key;
				// A request without its own cache key is cached under its URL.
				if (key == null)
					key = request.url;
				String responseString = this.cache.readCache(key);
				if (responseString != null) {
					LogUtil.d(BaseLoadingDialogFragment.TAG, "从缓存取数据。url=" + key);
					return this.request.parser.parse(responseString);
				}
			}
			// With no cache source or no cached entry, null makes onPostExecute fall back to the
			// network.
			return null;
		}

		@Override
		protected final void onPostExecute(Object object) {
			// A null parse result is treated the same as a cache miss and leads to a network
			// request.
			if (object != null) {
				BaseLoadingDialogFragment.this.onLoadSuccess(object);
				BaseLoadingDialogFragment.this.errorLayout.setVisibility(View.GONE);
				BaseLoadingDialogFragment.this.hideErrorTips();
			} else
				HttpExecutor.submitRequest(this.request);
		}

		private CacheLoadTask() {
			// The private constructor only fetches the shared cache; the public one then sets the
			// request, which doInBackground dereferences.
			this.request = null;
			this.cache = CachedDataSource.getInstance();
		}

		public CacheLoadTask(HttpRequest request) {
			this();
			this.request = request;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent);
		// loadData runs from onCreate, before onCreateView has looked up the views.
		loadData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// The views are stored in fields that LoadResultListener and CacheLoadTask update later;
		// initViews and initEvents run only after these fields are set.
		View layout = inflater.inflate(this.layoutRes, container, false);
		this.inflater = inflater;
		this.errorTips = layout.findViewById(R.id.btn_load_error_tips);
		this.errorTips.setOnClickListener(this);
		this.loadingView = layout.findViewById(R.id.pb_loading);
		this.errorLayout = layout
				.findViewById(R.id.layout_load_error_tips);
		initViews(layout);
		initEvents();
		return layout;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_load_error_tips) {
			this.errorTips.setVisibility(View.GONE);
			this.loadingView.setVisibility(View.VISIBLE);
			this.errorLayout.setVisibility(View.VISIBLE);
			// The Handler is created on the main thread here, so reload runs there 500 ms later,
			// after the spinner has been shown inside the error layout.
			new Handler().postDelayed(new RetryRunnable(this), 500L);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * LoadResultListener calls this on both success and failure; on failure it makes the layout
	 * visible again right after.
	 */
	void hideErrorTips() {
		this.errorLayout.setVisibility(View.GONE);
	}

	protected abstract void loadData();

	protected abstract void initViews(View layout);

	protected abstract void onLoadError(HttpError error);

	protected abstract void onLoadSuccess(Object result);

	protected abstract void initEvents();

	protected abstract void reload();
}
