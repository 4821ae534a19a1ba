/*
 * Pairs a parse step, from answer text to result, with a cache step keyed by the request.
 */
package com.gardevo.kuaikan.model.parser;

/**
 * Turns a server answer into the object that a request's callback reads, and stores the answer for
 * later reads.
 */
public interface ResponseParser {
	Object parse(String data);

	void cache(String key, String data, Object result);
}
