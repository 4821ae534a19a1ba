/*
 * Contract for parsing a raw answer and then writing the result to storage.
 */
package com.gardevo.kuaikan.entity.parser;

public interface ParserFactory {

	public boolean writeDbInBackground(String resourceId, Object serialId, Object data);
	
	public Object parseInBackground(Object data);
	
}
