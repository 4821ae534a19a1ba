package com.gardevo.kuaikan;

import com.gardevo.kuaikan.model.Bookmark;

public final class Listeners {

    /**
     * The callback interface
     */
    public interface Listener {
        /**
         * What the reader's catalog dialogs report: a source switched for the current chapter, a
         * bookmark picked, a chapter picked and a bookmark deleted.
         */
        void onSourceChanged(String chapterName, String chapterUrl);

        void onBookmarkSelected(Bookmark bookmark);

        void onChapterSelected(int chapterId, String chapterName);

        void onBookmarkDeleted(Bookmark bookmark);
    }
}
