/*
 * Abstract ParseFactory base that keeps a table factory and a save option for subclasses. The
 * one-argument parseData always asks for JSON, and toString returns null.
 */
package com.gardevo.libs.task;

import com.gardevo.libs.database.TableFactory;

public abstract class BaseParser implements ParseFactory {
	protected TableFactory mTableFactory = null;
	protected int mSaveOption = ParseFactory.SAVE_DB_NO;
	
	public BaseParser() {
		this(null, ParseFactory.SAVE_DB_NO);
	}
	
	public BaseParser(TableFactory tableFactory, int option) {
		mTableFactory = tableFactory;
		mSaveOption = option;
	}
	
	@Override
	public Object parseData(Object obj) {
		return parseData(obj, ParseFactory.DATA_TYPE_JSON);
	}

	@Override
	public String toString(Object obj) {
		return null;
	}

	@Override
	public boolean writeDatabase(String key, String data) {
		// Only SAVE_DB_NO reports success; every other option returns false, and nothing is
		// written here for any option.
		if (mSaveOption == ParseFactory.SAVE_DB_NO) return true;
		return false;
	}

}
