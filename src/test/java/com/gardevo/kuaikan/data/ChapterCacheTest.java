/*
 * Checks the chapter cache round trip. A chapter saved as the server's JSON is parsed back on
 * load, and removing the book drops both its chapters and its shelf entry. The removal's effects
 * are checked only after a marker task posted to SyncTaskExecutor has run, with a 5 s limit. The
 * second test checks that scrambled content starting with whitespace comes back whole.
 */
package com.gardevo.kuaikan.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.model.CachedBook;
import com.gardevo.kuaikan.util2.SyncTaskExecutor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChapterCacheTest {

    @Before
    public void setUp() throws Exception {
        TestData.reset();
    }

    @Test
    public void savedChapterIsReadBackAndRemovedWithItsBook() throws Exception {
        CachedBook book = new CachedBook();
        book.resourceId = "1001";
        book.resourceName = "斗破苍穹";
        // The book is put on the shelf first, so that removeBook has a shelf entry to drop.
        BookShelfManager.getInstance().addBook(book);
        assertTrue(ChapterCache.getInstance().saveChapter("1001", 3,
                "{\"serialid\":3,\"serialname\":\"第三章\",\"serialcontent\":\"正文\"}"));

        assertEquals("第三章", ChapterCache.getInstance().loadChapter("1001", 3).serialName);

        // A true result alone does not show the data is gone; the checks below wait until the
        // marker task posted after it has run.
        assertTrue(ChapterCache.removeBook("1001"));
        final CountDownLatch done = new CountDownLatch(1);
        SyncTaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // await returns false after 5 s, which fails the test instead of hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNull(ChapterCache.getInstance().loadChapter("1001", 3));
        assertFalse(BookShelfManager.getInstance().containsBook("1001"));
    }

    /** Scrambled text whose first pair is whitespace is read to its last characters. */
    @Test
    public void scrambledChapterWithLeadingWhitespaceIsReadToItsEnd() throws Exception {
        assertTrue(ChapterCache.getInstance().saveChapter("1001", 1,
                "{\"serialid\":1,\"serialcontent\":\"  一第<段rb<>rb第>段二\"}"));

        // The whole text is compared, so a load that dropped any of the last characters would
        // fail.
        assertEquals("第一段\n第二段", ChapterCache.getInstance().loadChapter("1001", 1).serialContent);
    }
}
