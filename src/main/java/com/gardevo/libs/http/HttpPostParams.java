/*
 * Collects POST fields in the order they were added and renders them either as a JSON object or as
 * a form body. The LinkedHashMap keeps that order, so both renderings list the fields as first
 * added.
 */
package com.gardevo.libs.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * The named values of a POST, in the order they were added. Values are sent as given: a caller
 * encodes what needs encoding (ExportTask URL-encodes the shelf JSON).
 */
public class HttpPostParams {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public static HttpPostParams newInstance() {
		return new HttpPostParams();
	}

	public void clear() {
		params.clear();
	}

	/**
	 * A name added again replaces its value.
	 */
	public void addParams(String name, String value) {
		// LinkedHashMap keeps a replaced name at its first position in the order.
		params.put(name, value);
	}

	/**
	 * The values as one JSON object, e.g. {"user_type":"2"}.
	 */
	public String getJsonString() {
		return new JSONObject(params).toString();
	}

	/**
	 * The values as name=value pairs joined by '&'.
	 */
	public String getKeyValueString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Puts '&' before every pair but the first. For example, a=1 then b=2 gives "a=1&b=2",
			// and no fields give "". A null value is written as the text null.
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return sb.toString();
	}

	/**
	 * A form body (application/x-www-form-urlencoded, UTF-8) of getKeyValueString().
	 */
	public HttpEntity getPostParams() {
		return new StringEntity(getKeyValueString(),
				ContentType.create("application/x-www-form-urlencoded", "UTF-8"));
	}
}
