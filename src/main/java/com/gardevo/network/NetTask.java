/*
 * Holds the settings and payload of one network request (host, port, type tag, protocol and method
 * ids, timeouts, priority, proxy, parameters, headers, and a body as text or bytes) and relays its
 * outcome to an optional IObserver. Both constructors and update go through initialize, which
 * resets the routing fields and defaults and stamps a new id, so a pooled instance can be rebuilt
 * for another request. handleData and handleResult keep the observer's exceptions away from the
 * caller. clear drops the host, body and parameter contents before an instance is pooled.
 */
package com.gardevo.network;

import com.gardevo.util.Logger;
import com.gardevo.util.RequestHeaders;

public class NetTask {
	/**
	 * Callbacks for a task: notifyData receives chunks as a response streams in, and handleResult
	 * receives the final outcome together with the task's type tag and a status code.
	 */
	public interface IObserver {
		// notify with streaming data
		void notifyData(final byte[] data, int offset, int length);

		// handle result
		void handleResult(final byte[] data, int type, int code);
	}

	private String mHost;
	private int mPort;

	private int mType; // identify input bytes data

	// transport protocol, selects the network implementation
	private int mProtocol;

	// get/post
	private int mMethod;

	// Connect and read timeout value in ms
	private int mConnectingMs;
	private int mReadingMs;

	private boolean mKeepAlive;

	/**
	 * Taken from the wall clock in milliseconds, so tasks built within the same millisecond get
	 * the same id.
	 */
	private long mTaskId;

	// streaming mode callback
	private IObserver mObserver;

	private boolean mNotifying;

	private boolean mCanceled;

	// Priority value
	private int mPriority;

	// data
	private String mData;

	// optional data key-values
	private RequestHeaders mParams;
	private RequestHeaders mProperties;

	// bytes as data
	private byte[] mBytes;

	// proxy
	private String mProxyHost;
	private int mProxyPort;

	// recycle related
	private boolean mRecyclable;

	public NetTask(String host, int port, int type, int protocol, int method) {
		initialize(host, port, type, protocol, method);
	}

	public NetTask(String host, int port, int type, int protocol, int method,
			IObserver observer) {
		initialize(host, port, type, protocol, method);

		mObserver = observer;
	}

	// 设置代理的域名和端口号
	public void setProxy(String proxy_host, int proxy_port) {
		mProxyHost = proxy_host;
		mProxyPort = proxy_port;
	}

	/**
	 * initialize runs first because it nulls the observer; only after that is the new observer
	 * set.
	 */
	void update(String host, int port, int type, int protocol, int method,
			IObserver observer) {
		initialize(host, port, type, protocol, method);

		mObserver = observer;
	}

	private void initialize(String host, int port, int type, int protocol,
			int method) {
		mHost = host;
		mPort = port;

		mType = type;

		mProtocol = protocol;
		mMethod = method;

		mParams = null;
		mProperties = null;

		mObserver = null;
		mPriority = 2; // Low priority

		mBytes = null;
		mRecyclable = false;
		// The defaults are 15 s to connect and 45 s to read; setConnectTimeout and setReadTimeout
		// overwrite them without any range check.
		mConnectingMs = 15000;
		mReadingMs = 45000;

		mNotifying = false;

		mCanceled = false;
		mKeepAlive = false;

		mProxyHost = "";
		mProxyPort = 0;

		makeTaskId();
	}

	/**
	 * Only 2 and 3 are accepted; any other value is ignored and the previous priority stays. The
	 * agent's queue puts higher numbers first, so a 3 goes ahead of queued 2s.
	 */
	public void setPriority(int pri) {
		if (pri < 2 || pri > 3)
			return;

		mPriority = pri;
	}

	public int getType() {
		return mType;
	}

	public void setConnectTimeout(int ConnectMs) {
		mConnectingMs = ConnectMs;
	}

	public void setReadTimeout(int ReadMs) {
		mReadingMs = ReadMs;
	}

	public void setNotifying(boolean notify) {
		mNotifying = notify;
	}

	public void setKeepAlive(boolean keep_alive) {
		mKeepAlive = keep_alive;
	}

	public void setCanceled(boolean canceled) {
		mCanceled = canceled;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	boolean keepAlive() {
		return mKeepAlive;
	}

	boolean isRecyclable() {
		return mRecyclable;
	}

	void setRecyclable(boolean recycable) {
		mRecyclable = recycable;
	}

	int getConnectTimeout() {
		return mConnectingMs;
	}

	int getReadTimeout() {
		return mReadingMs;
	}

	boolean isNotifying() {
		return mNotifying;
	}

	long getTaskId() {
		return mTaskId;
	}

	int getPriority() {
		return mPriority;
	}

	String getHost() {
		return mHost;
	}

	int getPort() {
		return mPort;
	}

	String getProxyHost() {
		return mProxyHost;
	}

	int getProxyPort() {
		return mProxyPort;
	}

	int getProtocol() {
		return mProtocol;
	}

	/**
	 * Returns an empty string when no param was ever added; otherwise it returns
	 * RequestHeaders.join with '=' and '&' as the separators.
	 */
	String getParams() {
		if (mParams == null)
			return "";

		return mParams.join("=", "&");
	}

	/**
	 * Passes a streamed chunk to the observer, if there is one. Any exception from the observer is
	 * logged and swallowed, so it never reaches the calling network code.
	 */
	void handleData(final byte[] data, int offset, int length) {
		try {
			if (mObserver != null) {
				mObserver.notifyData(data, offset, length);
			}
		} catch (Exception e) {
			Logger.error(e.toString());
			e.printStackTrace();
		}
	}

	void handleResult(final byte[] data, int type, int code) {
		try {
			if (mObserver != null) {
				mObserver.handleResult(data, type, code);
			}
		} catch (Exception e) {
			Logger.error(e.toString());
			e.printStackTrace();
		}
	}

	int getMethod() {
		return mMethod;
	}

	public void addParam(String key, String value) {
		if (mParams == null) {
			mParams = new RequestHeaders();
		}

		mParams.put(key, value);
	}

	public void addProperty(String key, String value) {
		if (mProperties == null) {
			mProperties = new RequestHeaders();
		}

		mProperties.put(key, value);
	}

	public RequestHeaders getProperties() {
		return mProperties;
	}

	public void setData(String data) {
		mData = data;
	}

	public String getData() {
		return mData;
	}

	public void setBytes(byte[] bytes) {
		mBytes = bytes;
	}

	public byte[] getBytes() {
		return mBytes;
	}

	/**
	 * Type, protocol, observer and the other settings are kept. Only the host, the body and the
	 * contents of the two key-value sets are dropped. With the host null, the agent's addTask
	 * rejects the task until update supplies a new host.
	 */
	public void clear() {
		mHost = null;
		mData = null;
		mBytes = null;
		if (mParams != null) {
			mParams.clear();
		}

		if (mProperties != null) {
			mProperties.clear();
		}
	}

	private void makeTaskId() {
		mTaskId = System.currentTimeMillis();
	}

	IObserver getObserver() {
		return mObserver;
	}
}
