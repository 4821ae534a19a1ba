package com.gardevo.kuaikan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.model.ReadStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookShelfManagerTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @Test
    public void shelfBookAndItsProgressSurviveARebuildAndADeletedBookIsGone() throws Exception {
        CachedBook book = new CachedBook();
        book.resourceId = "1001";
        book.resourceName = "斗破苍穹";
        book.serialNum = 20;
        assertTrue(BookShelfManager.getInstance().addBook(book));
        ReadStatus status = new ReadStatus();
        status.serialId = 7;
        status.serialName = "第七章";
        status.readPageNo = 3;
        assertTrue(BookShelfManager.getInstance().addChapter("1001", status));

        TestData.rebuild(BookShelfManager.class);
        CachedBook loaded = BookShelfManager.getInstance().getBookById("1001");
        assertEquals("斗破苍穹", loaded.resourceName);
        assertEquals(20, loaded.serialNum);
        assertEquals(7, loaded.readStatus.serialId);
        assertEquals("第七章", loaded.readStatus.serialName);
        assertEquals(3, loaded.readStatus.readPageNo);

        assertTrue(BookShelfManager.getInstance().removeBook("1001"));
        TestData.rebuild(BookShelfManager.class);
        assertFalse(BookShelfManager.getInstance().containsBook("1001"));
    }
}
