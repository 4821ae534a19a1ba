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
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers that hand work to ThreadPoolUtil; null requests or runnables are dropped without
 * notice.
 */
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
		HttpRequestBase obj = null;

		// Fill the request method and the parameters, 2 means GET
		if (req.requestMethod == 2) {
			obj = new HttpGet(req.url);
		} else {
			obj = new HttpPost(req.url);

			if (req.postParams != null) {
				HttpPost po = (HttpPost) obj;
				if (req.contentEncoding != null) {
					req.postParams.getKeyValueString();
					if (req.contentEncoding.equals("deflate")) {
						po.setEntity(req.postParams.getPostParams());
					} else if (req.contentEncoding.equals("gzip")) {
					}
				} else {
					po.setEntity(req.postParams.getPostParams());
				}
			}
		}

		// header的参数
		obj.addHeader("Accept", "application/json");
		obj.addHeader("Accept-Encoding", "gzip,deflate,sdch");
		obj.addHeader("Referer", "http://bookshelf.html5.qq.com/?ch=001203&t=native");
		obj.addHeader("X-Requested-With", "XMLHttpRequest");

		HttpClient hc = HttpManager.getInstance().getHttpClient();
		HttpProtocolParams.setUserAgent(hc.getParams(), KuaikanApplication.getInstance().userAgent);
		HttpResponse resp = hc.execute(obj);
		// Only status 200 yields a body. Any other status, a missing entity or a decoding failure
		// returns null, which RequestRunnable reports as code 504.
		if (resp.getStatusLine().getStatusCode() == 200) {
			HttpEntity entity = resp.getEntity();
			if (entity == null) {
				return null;
			}

			try {
				Header cencodemethod = resp.getFirstHeader("Content-Encoding");
				if (cencodemethod != null) {
					String cencoding = cencodemethod.getValue();

					// Content-Encoding is matched ignoring case; any other value falls through to
					// reading the raw bytes as UTF-8.
					if (cencoding.equalsIgnoreCase("gzip")) {
						String retData = GzipUtil.unGZip(entity.getContent());
						return retData;
					} else if (cencoding.equalsIgnoreCase("deflate")) {
						String retData = ZlibUtil.decompress2String(entity
								.getContent());
						return retData;
					}
				}

				byte[] content = DirectoryUtil.inputStream2Bytes(entity.getContent());
				if (content != null) {
					String ret = DirectoryUtil.bytes2String(content, "UTF-8");
					return ret;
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
