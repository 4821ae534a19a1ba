/*
 * Pairs a numeric failure code with its text; both fields are public and can be changed after it
 * is built.
 */
package com.gardevo.libs.http;

/**
 * Why a request failed: the request layer's code (e.g. 504 no data, 301 I/O) and a message.
 */
public class HttpError {
	public int code;
	public String message;

	public HttpError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public String getErrorMsg() {
		return message;
	}

	@Override
	public String toString() {
		return code + ": " + message;
	}
}
