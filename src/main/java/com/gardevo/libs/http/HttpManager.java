/*
 * Builds one pooled Apache HttpClient on first use and hands out that same client every time. The
 * constructor sets the pool limits and timeouts once. Each call to getHttpClient reapplies the
 * device proxy to the shared client, so every thread sees the latest setting.
 */
package com.gardevo.libs.http;

import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds the one HttpClient that every request thread shares. It speaks http and https through a
 * pool of connections, and goes through the device's HTTP proxy when one is set.
 */
public final class HttpManager {
	private static HttpManager instance = null;
	private final DefaultHttpClient httpClient;

	private HttpManager() {
		PoolingClientConnectionManager cm = new PoolingClientConnectionManager();
		// At most 20 open connections in all and 10 to any one host; a further request waits for a
		// connection to come free.
		cm.setMaxTotal(20);
		cm.setDefaultMaxPerRoute(10);
		httpClient = new DefaultHttpClient(cm);
		HttpParams params = httpClient.getParams();
		// 20 s to connect, and 30 s without data on a read, before a timeout exception.
		HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
	}

	/**
	 * Synchronized so that two first calls on different threads cannot build two clients.
	 */
	public static synchronized HttpManager getInstance() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	/**
	 * The shared client, its proxy set from the device setting as it is now (none when unset).
	 */
	public HttpClient getHttpClient() {
		// The proxy is stored in the client's shared params, so setting or removing it here also
		// changes requests on other threads that already hold the client.
		String host = Proxy.getDefaultHost();
		int port = Proxy.getDefaultPort();
		HttpParams params = httpClient.getParams();
		if (host != null && port > 0) {
			params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(host, port));
		} else {
			params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
		return httpClient;
	}
}
