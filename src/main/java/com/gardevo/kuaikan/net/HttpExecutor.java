/*
 * Runs HTTP work. The submit and execute helpers wrap an HttpRequest in a RequestRunnable, or take
 * a plain Runnable, and pass it to ThreadPoolUtil, ignoring null. performRequest makes the call
 * synchronously on the calling thread: it builds a GET or POST, adds fixed headers and the
 * application's user agent, and executes it on the shared HttpClient from HttpManager. It turns a
 * 200 response body into a string, decoding gzip or deflate content, and returns null for every
 * other outcome that doesn't throw; RequestRunnable reports that null as error 504.
 */
package com.gardevo.kuaikan.net;

import com.gardevo.kuaikan.KuaikanApplication;
import com.gardevo.libs.http.HttpManager;
import com.gardevo.libs.util.GzipUtil;
import com.gardevo.libs.util.DirectoryUtil;
import com.gardevo.libs.util.ThreadPoolUtil;
import com.gardevo.libs.util.ZlibUtil;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class HttpExecutor {
	public static void submitRequest(HttpRequest req) {
		if (req != null) {
			ThreadPoolUtil.submit(new RequestRunnable(req));
		}
	}

	public static void executeRequest(HttpRequest req) {
		if (req != null) {
			ThreadPoolUtil.execute(new RequestRunnable(req));
		}
	}

	public static void executeRunnable(Runnable r) {
		if (r != null) {
			ThreadPoolUtil.execute(r);
		}
	}

	public static void submitRunnable(Runnable r) {
		if (r != null) {
			ThreadPoolUtil.submit(r);
		}
	}

	/*
	 * Fetch data from the server. This method can only be used in the
	 * background thread.
	 */
	public static String performRequest(HttpRequest req)
			throws ClientProtocolException, IOException {
		HttpRequestBase method = null;

		// Fill the request method and the parameters, 2 means GET
		if (req.requestMethod == 2) {
			method = new HttpGet(req.url);
		} else {
			method = new HttpPost(req.url);

			if (req.postParams != null) {
				HttpPost post = (HttpPost) method;
				// Params are attached as the body when contentEncoding is null or "deflate", which
				// newPostRequest sets.
				if (req.contentEncoding != null) {
					req.postParams.getKeyValueString();
					if (req.contentEncoding.equals("deflate")) {
						post.setEntity(req.postParams.getPostParams());
					} else if (req.contentEncoding.equals("gzip")) {
					}
				} else {
					post.setEntity(req.postParams.getPostParams());
				}
			}
		}

		// header的参数
		method.addHeader("Accept", "application/json");
		method.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		method.addHeader("Referer", "http://bookshelf.html5.qq.com/?ch=001203&t=native");
		method.addHeader("X-Requested-With", "XMLHttpRequest");

		HttpClient hc = HttpManager.getInstance().getHttpClient();
		// The agent is written into the shared client's parameters, so it applies to every request
		// sent through that client.
		HttpProtocolParams.setUserAgent(hc.getParams(), KuaikanApplication.getInstance().userAgent);
		HttpResponse resp = hc.execute(method);
		if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = resp.getEntity();
			if (entity == null) {
				return null;
			}

			try {
				Header encodingHeader = resp.getFirstHeader("Content-Encoding");
				if (encodingHeader != null) {
					String encoding = encodingHeader.getValue();

					// Encoding names match case-insensitively; a missing or other encoding falls
					// through to a plain UTF-8 read.
					if (encoding.equalsIgnoreCase("gzip")) {
						return GzipUtil.unGZip(entity.getContent());
					} else if (encoding.equalsIgnoreCase("deflate")) {
						return ZlibUtil.decompress2String(entity
								.getContent());
					}
				}

				byte[] content = DirectoryUtil.inputStream2Bytes(entity.getContent());
				if (content != null) {
					return DirectoryUtil.bytes2String(content, "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		} else {
			// The unread body of any other status is dropped, so the shared client gets its
			// connection back.
			EntityUtils.consumeQuietly(resp.getEntity());
		}

		return null;
	}
}
