/*
 * Singleton cache table named data_cache_table that holds network responses keyed by request url;
 * BookDataManager.clearData empties it along with the other tables.
 */
package com.gardevo.kuaikan.data;

/**
 * 网络请求返回数据的缓存表，以请求url为key
 */
public final class CachedDataSource extends SqlTable {

    private static CachedDataSource instance = null;

    public static synchronized CachedDataSource getInstance() {
        if (instance == null) {
            instance = new CachedDataSource();
        }
        return instance;
    }

    private CachedDataSource() {
        super("data_cache_table");
    }
}
