/*
 * Mutable description of one HTTP call. Callers fill url, method, params, parser and cache key
 * through the factory methods or fields, and RequestRunnable later stores result or error on the
 * same object before the callback receives it.
 */
package com.gardevo.kuaikan.net;

import com.gardevo.kuaikan.model.parser.ResponseParser;
import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.http.HttpPostParams;

public final class HttpRequest {
	private static int requestIdCounter = 0;

	/**
	 * 请求方式，2为GET，1为POST
	 */
	public int requestMethod = 2;
	public String url;
	public HttpPostParams postParams = null;
	public ResponseParser parser = null; // 对返回结果的解析者
	public String contentEncoding; // 内容编码格式
	public Object extra = null; // 额外的参数
	public Object result; // 解析后的结果
	public HttpError error;
	public int requestId;
	public boolean forceRefresh = false;
	/**
	 * RequestRunnable caches under this key, falling back to url when it is null.
	 */
	public String key = null; // 缓存数据想用的cache key!

	public ResponseCallback callback;

	private static synchronized int nextRequestId() {
		// Ids wrap to 0 once the counter reaches Integer.MAX_VALUE, so handed-out ids stay within
		// 0..MAX_VALUE-1 and repeat only after that many requests.
		if (requestIdCounter == Integer.MAX_VALUE) {
			requestIdCounter = 0;
		}

		return requestIdCounter++;
	}

	public interface ResponseCallback {
		void onSuccess(final HttpRequest request);

		void onFailure(final HttpRequest request);
	}

	public static HttpRequest newGetRequest(String url) {
		return newGetRequest(url, null, null);
	}

	public static HttpRequest newGetRequest(String url,
			ResponseCallback callback) {
		return newGetRequest(url, callback, null);
	}

	public static HttpRequest newGetRequest(String url,
			ResponseCallback callback, ResponseParser parser) {
		HttpRequest request = new HttpRequest();
		request.url = url;
		request.requestId = nextRequestId();
		request.requestMethod = 2;
		request.callback = callback;
		request.parser = parser;

		return request;
	}

	public static HttpRequest newPostRequest(String url,
			ResponseCallback callback, HttpPostParams params) {
		HttpRequest request = new HttpRequest();
		request.url = url;
		request.requestId = nextRequestId();
		request.requestMethod = 1;
		request.callback = callback;
		request.postParams = params;
		// POST requests default to "deflate", the value that makes HttpExecutor attach postParams.
		request.contentEncoding = "deflate";

		return request;
	}
}
