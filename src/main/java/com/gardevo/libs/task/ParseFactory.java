/*
 * Contract that BaseRunnable uses to turn a response string into outObject and optionally store
 * it; the constants name data formats and save options.
 */
package com.gardevo.libs.task;

public interface ParseFactory {
	public static final int DATA_TYPE_JSON = 1;
	public static final int DATA_TYPE_XML = 2;
	
	public static final int SAVE_DB_NO = 0;
	public static final int SAVE_DB_WITHNOT_PARSER = 1;
	public static final int SAVE_DB_WITH_PARSER = 2;
	
	Object parseData(Object data);
	Object parseData(Object data, int dataType);
	
	String toString(Object data);
	
	boolean writeDatabase(String key, String data);
}
