/*
 * Executes one HttpRequest and routes the outcome back through a ResultHandler, where message 1
 * triggers callback.onSuccess and message 0 triggers callback.onFailure. run validates the URL,
 * calls HttpExecutor.performRequest, stores the parsed or raw result on the request, and passes
 * raw and parsed data to the parser's cache when both exist.
 */
package com.gardevo.kuaikan.net;

import android.os.Handler;

import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.TextUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class RequestRunnable implements Runnable {
	private final String TAG = RequestRunnable.class.getSimpleName();
	HttpRequest request;
	/**
	 * ResultHandler uses the no-argument Handler constructor, binding to the Looper of the thread
	 * that creates this object; that thread must have a Looper, and callbacks run on it.
	 */
	private Handler handler = new ResultHandler(this);

	public RequestRunnable(HttpRequest request) {
		this.request = request;
	}

	@Override
	public void run() {
		if (request == null) {
			handleError(205, "taskEntity is null");
			LogUtil.d(TAG, "Connect error, taskEntity is null");
			return;
		}

		int retCode;
		boolean valid = TextUtil.isValidUrl(request.url);
		if (valid) {
			LogUtil.d(TAG, request.url);
			try {
				// 返回的结果
				String result = HttpExecutor.performRequest(request);
				if (result == null) {
					handleError(504, "no data return");
				} else {
					// 返回结果的解析者不为空时解析结果
					if (request.parser != null) {
						request.result = request.parser.parse(result);
					} else {
						request.result = result;
					}

					// Rendering in the UI thread
					if (request.callback != null) {
						handler.obtainMessage(1)
								.sendToTarget();
					}
					// Caching runs after the success message is queued, so it can overlap the
					// callback on the handler's thread.
					if (request.parser != null && request.result != null) {
						String cKey = request.key != null ? request.key : request.url;
						request.parser.cache(cKey, result, request.result);
					}
				}

				return;
			} catch (ClientProtocolException exp) {
				retCode = 201;
				handleError(retCode, exp.getMessage());
				exp.printStackTrace();
			} catch (IOException exp) {
				retCode = 301;
				handleError(retCode, exp.getMessage());
				exp.printStackTrace();
			} catch (Exception exp) {
				retCode = 1001;
				handleError(retCode, exp.getMessage());
				exp.printStackTrace();
			} catch (OutOfMemoryError exp) {
				retCode = 1001;
				handleError(retCode, exp.getMessage());
				exp.printStackTrace();
			}
		} else {
			LogUtil.d(TAG, "Connect error, invalid URL");
			retCode = 205;
			handleError(retCode, "invalid URL");
		}
	}

	private void handleError(int errCode, String errmsg) {
		LogUtil.d("TaskRunnable -> handleError errmsg : " + errmsg);
		HttpError te = new HttpError(errCode, errmsg);
		if (request != null) {
			request.error = te;
		}

		// Rendering in the UI thread
		handler.obtainMessage(0).sendToTarget();
	}

	@Override
	public boolean equals(Object o) {
		boolean beq = false;
		if (o != null && o instanceof RequestRunnable) {
			RequestRunnable obj = (RequestRunnable) o;
			if (hashCode() == obj.hashCode()) {
				beq = true;
			}
		}

		return beq;
	}
}
