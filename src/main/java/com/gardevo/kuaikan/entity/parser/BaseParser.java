/*
 * Base for parsers that turn a raw answer into an object and write it to a BookDataSource. Two
 * flags decide whether parsing happens in parseInBackground or waits until writeDbInBackground.
 * They also decide whether the write stores the parsed object or a plain cache entry keyed by
 * resourceId.
 */
package com.gardevo.kuaikan.entity.parser;

import com.gardevo.kuaikan.data.BookDataSource;
import com.gardevo.libs.util.LogUtil;

public abstract class BaseParser implements ParserFactory {
	
	protected BookDataSource mTableFactory = null;
	
	/**
	 * When true, parseInBackground parses and writeDbInBackground receives that result as is. When
	 * false, data passes through unparsed and parseData runs at write time instead.
	 */
	protected boolean mIsParserReturnData = true;
	
	/**
	 * When false, writing skips parsing entirely and stores serialId as the cache value under
	 * resourceId.
	 */
	protected boolean mCacheAfterParse = true;
	
	protected abstract Object parseData(Object data);
	
	public BaseParser() {
		this(null, true);
	}
	
	public BaseParser(BookDataSource tableFactory) {
		this(tableFactory, true);
	}
	
	public BaseParser(BookDataSource tableFactory, boolean cacheAfterParse) {
		this(tableFactory, cacheAfterParse, true);
	}
	
	public BaseParser(BookDataSource tableFactory, boolean cacheAfterParse, boolean isParserReturnData) {
		mTableFactory = tableFactory;
		mCacheAfterParse = cacheAfterParse;
		mIsParserReturnData = isParserReturnData;
	}

	public boolean writeDbInBackground(String resourceId, Object serialId, Object data) {
		if (mTableFactory == null) {
			return false;
		}
		LogUtil.d("BaseParser -> writeDbInBackground mCacheAfterParse : " + mCacheAfterParse);
		LogUtil.d("BaseParser -> writeDbInBackground mIsParserReturnData : " + mIsParserReturnData);
		boolean success = false;
		if (mCacheAfterParse) {
			if (mIsParserReturnData) {
				success = writeDbAfterParse(resourceId, data);
			} else {
				success = writeDbAfterParse(resourceId, parseData(data));
			}
		} else {
			// serialId must be a String here, or the cast throws ClassCastException.
			success = mTableFactory.saveCache(resourceId, (String) serialId);
		}
		return success;
	}

	public Object parseInBackground(Object data) {
		if (!mIsParserReturnData) {
			return data;
		}
		if (data == null) {
			return data;
		}
		LogUtil.d("BaseParser -> parseInBackground.");
		return parseData(data);
	}
	
	/**
	 * By default nothing is written and false is returned; subclasses override this to store the
	 * parsed object.
	 */
	protected boolean writeDbAfterParse(String resourceId, Object data) {
		return false;
	}
}
