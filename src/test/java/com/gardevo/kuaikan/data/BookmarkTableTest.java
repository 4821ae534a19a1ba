package com.gardevo.kuaikan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardevo.kuaikan.model.Bookmark;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTableTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @Test
    public void bookmarkIsAddedFoundAndDeleted() {
        Bookmark bookmark = new Bookmark();
        bookmark.bookId = "1001";
        bookmark.chapterId = 5;
        bookmark.chapterName = "第五章";
        bookmark.readPageNo = 2;
        bookmark.readOffset = 340;
        bookmark.addTime = System.currentTimeMillis();
        assertTrue(BookmarkTable.getInstance().insertBookmark(bookmark) >= 0);

        List<Bookmark> found = BookmarkTable.findBookmarks("1001");
        assertEquals(1, found.size());
        assertEquals("第五章", found.get(0).chapterName);
        assertEquals(340, found.get(0).readOffset);

        bookmark.bookmarkId = BookmarkTable.getInstance().findBookmarkId(bookmark);
        assertEquals(found.get(0).bookmarkId, bookmark.bookmarkId);
        assertTrue(BookmarkTable.deleteBookmark(bookmark));
        assertTrue(BookmarkTable.findBookmarks("1001").isEmpty());
    }
}
