/*
 * An AsyncTask that tries to answer an HttpRequest from the local cache before the network.
 * doInBackground reads the cached text for the request's URL from CachedDataSource and parses it
 * with the request's own parser. onPostExecute sends the request to HttpExecutor when there is no
 * cached result or no listener. The execute parameters are ignored; the request comes from the
 * constructor.
 */
package com.gardevo.kuaikan.data;

import android.os.AsyncTask;

import com.gardevo.kuaikan.net.HttpExecutor;
import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.libs.util.LogUtil;

public class CacheLoadTask extends AsyncTask<String, Integer, Object> {

    private final String tag = CacheLoadTask.class.getName();

    private LoadCallback listener = null;

    protected HttpRequest request = null;

    protected BookDataSource cacheStore = null;

    private boolean preferAltStore = false;

    public interface LoadCallback {
    }

    @Override
    protected Object doInBackground(String... params) {
        if (cacheStore == null) {
            return null;
        }
        String ret = null;
        if (preferAltStore) {
            ret = cacheStore.readCache(request.url);
        } else {
            ret = cacheStore.readCache(request.url);
        }

        if (ret != null) {
            LogUtil.d(tag, "从缓存取数据。url=" + request.url);
            return request.parser.parse(ret);
        }
        return null;
    }

    /**
     * The cache store is always the CachedDataSource singleton; listener is set to null and
     * preferAltStore to false.
     */
    private CacheLoadTask(HttpRequest request, byte flag) {
        this.request = request;
        this.cacheStore = CachedDataSource.getInstance();
        this.listener = null;
        this.preferAltStore = false;
    }

    public CacheLoadTask(HttpRequest request) {
        this(request, (byte) 0);
    }

    @Override
    protected void onPostExecute(Object result) {
        // A cache miss or a parse result of null falls through to a network request.
        if (result == null || this.listener == null) {
            HttpExecutor.submitRequest(this.request);
        } else {
            LoadCallback callback = this.listener;
        }
    }
}
