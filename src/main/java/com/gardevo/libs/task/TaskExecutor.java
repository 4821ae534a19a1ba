/*
 * Schedules work on ThreadPoolUtil and performs the HTTP exchange for a TaskEntity. submitTask and
 * executeTask wrap the entity in a BaseRunnable, whose run calls httpExecute. httpExecute builds a
 * GET or POST, sends it on the shared client from HttpManager, and decodes a 200 response into a
 * string. Every other outcome handled here ends as null, which BaseRunnable reports as error 504.
 */
package com.gardevo.libs.task;

import com.gardevo.libs.http.HttpManager;
import com.gardevo.libs.util.GzipUtil;
import com.gardevo.libs.util.DirectoryUtil;
import com.gardevo.libs.util.ThreadPoolUtil;
import com.gardevo.libs.util.ZlibUtil;

import java.io.ByteArrayInputStream;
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
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.util.EntityUtils;

public class TaskExecutor {
	public static void submitTask(final TaskEntity taskEntity) {
		if (taskEntity != null) {
			// The BaseRunnable, and so its Handler, is created on the calling thread, which
			// therefore decides where the listener runs; a null entity is silently ignored.
			BaseRunnable task = new BaseRunnable(taskEntity);
			ThreadPoolUtil.submit(task);
		}
	}
	
	public static void executeTask(TaskEntity taskEntity) {
		if (taskEntity != null) {
			BaseRunnable task = new BaseRunnable(taskEntity);
			ThreadPoolUtil.execute(task);
		}
	}
	
	public static void executeRunnable(Runnable runnable) {
		if (runnable != null) {
			ThreadPoolUtil.execute(runnable);
		}
	}
	
	public static void submitRunnable(Runnable runnable) {
		if (runnable != null) {
			ThreadPoolUtil.submit(runnable);
		}
	}
	
	public static String httpExecute(TaskEntity taskEntity) throws ClientProtocolException, IOException {
		HttpRequestBase httpRequestBase;

		if (taskEntity.requestType == 2) {
			httpRequestBase = new HttpGet(taskEntity.baseUrl);
		} else {
			HttpPost httpPost = new HttpPost(taskEntity.baseUrl);
			httpRequestBase = httpPost;
			
			if (taskEntity.httpPostParams != null) {
				if (taskEntity.httpPostZipType != null) {
					// On the deflate path, the key-value string's bytes are compressed with
					// ZlibUtil and sent as a fixed-length stream entity. The entity is marked with
					// a deflate Content-Encoding and a Content-Type header of "deflate".
					String keyValueStr = taskEntity.httpPostParams.getKeyValueString();
					if (taskEntity.httpPostZipType.equals(TaskEntity.ZIP_TYPE_DEFLATE)) {
						final byte[] deflateParam = ZlibUtil.compress(keyValueStr.getBytes());
				        final ByteArrayInputStream is = new ByteArrayInputStream(deflateParam);
				        InputStreamEntity deflateEntity = new InputStreamEntity(is, deflateParam.length);
				        deflateEntity.setContentEncoding("deflate");
						httpPost.setHeader("Content-Type", TaskEntity.ZIP_TYPE_DEFLATE);
						httpPost.setEntity(deflateEntity);
					} else if (taskEntity.httpPostZipType.equals(TaskEntity.ZIP_TYPE_GZIP)) {
						// gzip-compressed parameters are not attached to the request
					}
				} else {
					httpPost.setEntity(taskEntity.httpPostParams.getPostParams());
				}
			}
		}

		// This header is added to every request, and the response decoding below handles both
		// encodings it offers.
		httpRequestBase.addHeader("Accept-Encoding", "gzip, deflate");

		HttpClient httpClient = HttpManager.getInstance().getHttpClient();
		// Failures of the exchange itself are not caught here; they reach BaseRunnable as
		// ClientProtocolException or IOException.
		HttpResponse httpResponse = httpClient.execute(httpRequestBase);

		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = httpResponse.getEntity();
			if (entity == null)
				return null;

			try {
				// Content-Encoding is matched case-insensitively; a missing or unrecognised value
				// falls through to reading the raw bytes as UTF-8.
				Header header = httpResponse.getFirstHeader("Content-Encoding");
				if (header != null) {
					String contentEncoding = header.getValue();
					if (contentEncoding.equalsIgnoreCase("gzip")) {
						return GzipUtil.unGZip(entity.getContent());
					} else if (contentEncoding.equalsIgnoreCase("deflate")) {
						return ZlibUtil.decompress2String(entity
								.getContent());
					}
				}

				byte[] data = DirectoryUtil.inputStream2Bytes(entity.getContent());
				if (data != null) {
					return DirectoryUtil.bytes2String(data, "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		} else {
			// The unread body of any other status is dropped, so the shared client gets its
			// connection back.
			EntityUtils.consumeQuietly(httpResponse.getEntity());
		}

		return null;
	}
}
