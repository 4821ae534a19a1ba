/*
 * Test helper that clears the app's static singletons by reflection. reset first closes any open
 * database helper, because once its field is cleared the old handle can no longer be reached. It
 * then nulls the instance field of each store and DirectoryUtil's mDirMgr. rebuild nulls a single
 * class's instance, and tests also use it for classes outside reset's list.
 */
package com.gardevo.kuaikan.data;

import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.settings.PreferenceManager;
import com.gardevo.libs.util.DirectoryUtil;

import java.lang.reflect.Field;

/**
 * The app keeps its stores in static singletons; tests drop them so that each test opens the
 * stores of its own application, and so that a store can be rebuilt as after a restart.
 */
public final class TestData {

    public static void reset() throws Exception {
        DatabaseHelper db = (DatabaseHelper) field(DatabaseHelper.class, "instance").get(null);
        if (db != null) {
            db.close();
        }
        // Every class listed must declare a static field named instance; getDeclaredField throws
        // NoSuchFieldException for any that doesn't, and set(null, null) only works on a static
        // field.
        for (Class<?> c : new Class<?>[]{DatabaseHelper.class, BookShelfTable.class, BookmarkTable.class,
                CachedDataSource.class, HistoryManager.class, MemoryCache.class, ChapterCache.class,
                BookShelfManager.class, PreferenceManager.class}) {
            rebuild(c);
        }
        field(DirectoryUtil.class, "mDirMgr").set(null, null);
    }

    /** Drops the singleton of c, so its next getInstance() builds it again. */
    public static void rebuild(Class<?> c) throws Exception {
        field(c, "instance").set(null, null);
    }

    /**
     * setAccessible lets private fields be read and written; getDeclaredField finds only fields
     * declared on c itself, not on its superclasses.
     */
    private static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
