/*
 * Deletes the image cache, crash log and download directories one after another, then calls the
 * optional callback. The per-book chapter directory under the "book" cache is not touched here.
 * The task runs on whatever thread executes the Runnable.
 */
package com.gardevo.kuaikan.data;

import com.gardevo.kuaikan.util2.CacheDirUtil;
import com.gardevo.libs.util.DirectoryUtil;

import java.io.File;

final class ClearAllCacheTask implements Runnable {

    final ChapterCache outer;

    private final ChapterCache.ClearCallback callback;

    ClearAllCacheTask(ChapterCache cache, ChapterCache.ClearCallback clearCallback) {
        outer = cache;
        this.callback = clearCallback;
    }

    @Override
    public final void run() {
        DirectoryUtil.deleteDir(new File(CacheDirUtil.getImagesCacheDir().getAbsolutePath()));
        DirectoryUtil.deleteDir(new File(CacheDirUtil.getDirectoryUtil().getDiskCacheDir("crash").getAbsolutePath() + "/"));
        DirectoryUtil.deleteDir(new File(CacheDirUtil.getDownloadDirPath()));
        // A null callback is allowed; the clean-up still runs.
        if (callback != null) {
            callback.onCleared();
        }
    }
}
