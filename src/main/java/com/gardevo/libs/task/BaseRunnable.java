/*
 * Runs one TaskEntity's HTTP request on a worker thread and reports the outcome through a Handler.
 * run checks the entity and its URL, then TaskExecutor.httpExecute fetches the body. handleResult
 * then stores the body in outObject, possibly parsed, and may pass it to the parser's
 * writeDatabase. Any failure becomes an HttpError on the entity. Results and errors are posted as
 * MSG_RESULT or MSG_ERROR, so onResult and onError run on the Handler's thread rather than the
 * worker.
 */
package com.gardevo.libs.task;

import android.os.Handler;
import android.os.Message;

import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.util.LogUtil;
import com.gardevo.libs.util.TextUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class BaseRunnable implements Runnable {
	private final String TAG = BaseRunnable.class.getSimpleName();
	
	private static final int MSG_ERROR = 0;
	private static final int MSG_RESULT = 1;

	/**
	 * Created with no Looper argument, so it binds to the Looper of the thread that constructs
	 * this BaseRunnable; that thread must have a Looper, and the listener callbacks run there.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// An error posted for a null entity reaches no listener, because this early return
			// skips the switch.
			if (mTaskEntity == null) {
				super.handleMessage(msg);
				return;
			}
			switch (msg.what) {
			case MSG_RESULT:
				if (mTaskEntity.listener != null)
					mTaskEntity.listener.onResult(mTaskEntity);
				break;
			case MSG_ERROR:
				if (mTaskEntity.listener != null)
					mTaskEntity.listener.onError(mTaskEntity);
				break;
			}
			super.handleMessage(msg);
		}

	};
	TaskEntity mTaskEntity;

	public BaseRunnable(TaskEntity taskEntity) {
		mTaskEntity = taskEntity;
	}
	
	@Override
	public void run() {
		if (mTaskEntity == null) {
			handleError(205, "taskEntity is null");
			LogUtil.d(TAG, "Connect error, taskEntity is null");
			return;
		}

		if (!TextUtil.isValidUrl(mTaskEntity.baseUrl)) {
			LogUtil.d(TAG, "Connect error, invalid URL");
			handleError(205, "invalid URL");
			return;
		}

		LogUtil.d(TAG, mTaskEntity.baseUrl);
		
		// ClientProtocolException extends IOException, so its catch must come first; failures map
		// to 201 for protocol errors, 301 for other I/O, and 1001 for any other Exception or an
		// OutOfMemoryError.
		try {
			String data = TaskExecutor.httpExecute(mTaskEntity);
			handleResult(data);
		} catch (ClientProtocolException e) {
			handleError(201, e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			handleError(301, e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			handleError(1001, e.getMessage());
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			handleError(1001, e.getMessage());
			e.printStackTrace();
		}
	}
	
	private void handleResult(String outObject) {
		if (outObject == null) {
			handleError(504, "no data return");
			return;
		}
		
		// The body is parsed only when a listener exists to receive it; otherwise outObject keeps
		// the raw response string.
		if (mTaskEntity.parser != null && mTaskEntity.listener != null)
			mTaskEntity.outObject = mTaskEntity.parser.parseData(outObject);
		else
			mTaskEntity.outObject = outObject;
		if (mTaskEntity.listener != null)
			mHandler.obtainMessage(MSG_RESULT).sendToTarget();

		// This runs after MSG_RESULT is posted, so the listener may run while this write is still
		// going. The raw body, not the parsed object, is written under key, or under baseUrl when
		// key is null.
		if (mTaskEntity.parser != null && mTaskEntity.outObject != null) {
			String tableName = mTaskEntity.key;
			if (mTaskEntity.key == null)
				tableName = mTaskEntity.baseUrl;
			mTaskEntity.parser.writeDatabase(tableName, outObject);
		}
	}

	private void handleError(int errcode, String errmsg) {
		LogUtil.d("TaskRunnable -> handleError errmsg : " + errmsg);
		HttpError error = new HttpError(errcode, errmsg);
		if (mTaskEntity != null)
			mTaskEntity.error = error;

		mHandler.obtainMessage(MSG_ERROR).sendToTarget();
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		
		if (o != null && (o instanceof BaseRunnable)) {
			BaseRunnable runnable = (BaseRunnable) o;
			if (hashCode() == runnable.hashCode())
				result = true;
		}
		
		return result;
	}
}
