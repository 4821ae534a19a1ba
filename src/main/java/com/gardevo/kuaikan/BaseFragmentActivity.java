/*
 * Base activity that inflates a layout, registers with the application and then calls the subclass
 * hooks. LoadDataTask tries a cached response on a background thread and passes it to
 * onLoadSuccess, or sends the request to the network when nothing usable is cached. The remaining
 * helpers switch the loading spinner, the error layout and the retry button, and the retry button
 * reloads after a short delay.
 */
package com.gardevo.kuaikan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gardevo.kuaikan.data.BookDataSource;
import com.gardevo.kuaikan.data.CachedDataSource;
import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.kuaikan.util2.AppContextHolder;
import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.util.LogUtil;

/**
 * 带有简单加载处理和错误处理的fragment基类Activity
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener{
	
	private static final String TAG = BaseFragmentActivity.class.getName();
	
	protected View errorTipsButton = null;	//错误提示刷新按钮
	protected View errorTipsLayout = null;	//错误提示页面
	protected View loadingView = null; //加载视图
	
	protected boolean dataValid = true; // 数据是否有效
	
	private int layoutId = 0;
	
	protected HttpRequest.ResponseCallback resultListener = new BaseResultListener(this);
	
	protected BaseFragmentActivity(int layoutId) {
		this.layoutId = layoutId;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Exceptions and OutOfMemoryError from inflation are swallowed. The views looked up below
		// then come back null, which the methods below check for.
		try {
			setContentView(layoutId);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {}
		
		// Paired with removeActivity in onDestroy.
		AppContextHolder.setAppContext(this.getApplicationContext());
		((KuaikanApplication) getApplication()).addActivity(this);
		
		errorTipsButton = this.findViewById(R.id.btn_load_error_tips);
		if(errorTipsButton != null) {
			errorTipsButton.setOnClickListener(this);
		}
		loadingView = this.findViewById(R.id.pb_loading);
		
		errorTipsLayout = this.findViewById(R.id.layout_load_error_tips);
		// The hooks run after the common views are found, so subclasses can use them, and loadData
		// comes last, after content and views are set up.
		initContent();
		initViews();
		loadData();
	}

	@Override
	protected void onDestroy() {
		((KuaikanApplication) getApplication()).removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * 加载页面内容
	 */
	protected abstract void initContent();
	
	/**
	 * 初始化页面视图
	 */
	protected abstract void initViews();
	
	/**
	 * 加载页面数据
	 */
	protected abstract void loadData();
	
	/**
	 * 刷新数据
	 */
	protected abstract void refreshData();
	
	/**
	 * 加载错误
	 */
	protected abstract void onLoadError(HttpError error);
	
	protected abstract void onLoadSuccess(Object result);
	
	/**
	 * 加载失败处理：设置数据无效并显示错误提示
	 */
	final void handleLoadError(HttpError error) {
		// The subclass callback runs first; then the spinner is hidden and the error layout and
		// retry button are shown.
		onLoadError(error);
		dataValid = false;
		hideErrorLayout();
		if(loadingView != null) loadingView.setVisibility(View.GONE);
		if(errorTipsLayout != null) errorTipsLayout.setVisibility(View.VISIBLE);
		if(errorTipsButton != null) errorTipsButton.setVisibility(View.VISIBLE);
	}
	
	protected final void hideErrorTips() {
		if(errorTipsLayout != null) {
			errorTipsLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示加载中
	 */
	protected final void showLoading() {
		if(errorTipsButton != null) errorTipsButton.setVisibility(View.GONE);
		if(loadingView != null) loadingView.setVisibility(View.VISIBLE);
		if(errorTipsLayout != null) errorTipsLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 异步加载数据，先从缓存读取，没有则从网络取
	 */
	final class LoadDataTask extends AsyncTask<String, Integer, Object> {
		private HttpRequest request = null;
		private BookDataSource dataSource = CachedDataSource.getInstance();
		
		public LoadDataTask(HttpRequest request) {
			this.request = request;
		}
		
		/**
		 * Returns the parsed cached response for request.url. It returns null when there is no
		 * data source, no cache entry, or the parser yields null, and params are ignored.
		 */
		@Override
        protected final Object doInBackground(String... params) {
			LogUtil.d("BaseFragmentActivity -> AsyncLoadDataTask doInBackground. 1");
			Object result = null;
			if(dataSource != null) {
				LogUtil.d("BaseFragmentActivity -> AsyncLoadDataTask doInBackground. 2");
				// 从缓存中取
				String cacheData = dataSource.readCache(request.url);
				if (cacheData != null) {
					LogUtil.d("BaseFragmentActivity -> AsyncLoadDataTask doInBackground. 3");
					LogUtil.d(TAG, "从缓存取数据。url=" + request.url);
					result = request.parser.parse(cacheData);
				}
			}
			return result;
        }
		
		@Override
        protected final void onPostExecute(Object result) {
	        // Runs on the UI thread. A parsed result goes to onLoadSuccess and clears the error
	        // layout, while null falls through to a network request.
	        if(result != null) {
	        	onLoadSuccess(result);
	        	//  设置数据有效
				dataValid = true;
				hideErrorTips();
				hideErrorLayout();
	        } else {
	        	// 从网络取数据
	        	HttpExecutor.submitRequest(request);
	        }
        }
	}
	
	protected final void hideErrorLayout() {
		if(errorTipsLayout != null) {
			errorTipsLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
    public void onClick(View view) {
	    // The retry button shows the loading state and, after 500 ms, runs ActivityRefreshTask for
	    // this activity on a handler of the calling thread.
	    if(view.getId() == R.id.btn_load_error_tips) {
	    	showLoading();
			// 延迟重新加载
			Handler handler = new Handler();
			handler.postDelayed(new ActivityRefreshTask(this), 500);
	    }
    }
}
