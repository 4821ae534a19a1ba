/*
 * Tests the fatten area end to end: a shelf book marked as fattening gains eight chapters, the
 * shelf footer counts it, and clicking the footer opens FattenActivity with the book listed.
 * Choosing a smaller max count then makes the footer report the book as ready, and unfattening
 * empties the list. The reset and rebuilds must run before any activity is built, and idle()
 * drains the paused main looper after clicks whose effects are posted.
 */
package com.gardevo.kuaikan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.fragment.BookShelfFragmentTest;
import com.gardevo.kuaikan.fragment.BookShelfManager;
import com.gardevo.kuaikan.settings.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FattenActivityTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * Runs every task queued on the main looper, so posted view updates and callbacks land before
     * the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void fattenAreaListsFatteningBooksAndTheChosenMaxCountDecidesWhenTheShelfSaysReady() throws Exception {
        TestData.reset();
        TestData.rebuild(DownloadManager.class);
        // Marks the app as already opened once, so starting MainActivity below takes the path of a
        // returning user.
        PreferenceManager.getInstance().putBoolean("key.is.first.open.app", false);
        // The book starts with 20 chapters, its last one named 第二十章; startFattening marks it so
        // that later chapter updates count as fattened.
        BookShelfFragmentTest.addBook("1001", "斗破苍穹", false, 20, "第二十章");
        BookShelfManager.getInstance().startFattening("1001");
        // Eight chapters come out while the book is fattening.
        BookShelfManager.getInstance().updateBookInfo(true, "1001", 28, 28, "第二十八章", "");
        // The shelf is read back from the database, as after a restart.
        TestData.rebuild(BookShelfManager.class);

        MainActivity main = BookShelfFragmentTest.startMain();
        ListView shelf = BookShelfFragmentTest.list(main);
        // The only book is in the fatten area, so the first footer follows the header.
        View footer = shelf.getAdapter().getView(shelf.getHeaderViewsCount(), null, shelf);
        TextView shelfInfo = (TextView) footer.findViewById(R.id.tv_fatten_info);
        // The footer text counts fattening books, one here.
        assertEquals("1本书正在养肥", shelfInfo.getText().toString());

        ((View) shelfInfo.getParent()).performClick();
        // Robolectric records the started intent instead of launching it, so the test builds
        // FattenActivity itself from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FattenActivity.class.getName(), intent.getComponent().getClassName());
        FattenActivity fatten = Robolectric.buildActivity(FattenActivity.class, intent).setup().get();
        ListView books = (ListView) fatten.findViewById(R.id.lv_fatten_books);
        assertEquals(1, books.getAdapter().getCount());
        View row = books.getAdapter().getView(0, null, books);
        assertEquals("斗破苍穹", ((TextView) row.findViewById(R.id.tv_fatten_name)).getText().toString());
        // 28 chapters after the update, less the 20 held when fattening began, gives the 8 shown
        // in the row.
        assertEquals("已养肥8章", ((TextView) row.findViewById(R.id.tv_fatten_count)).getText().toString());

        // Choosing "5章" makes the eight chapters enough.
        fatten.findViewById(R.id.btn_fatten_max_count).performClick();
        // Item 0 of the chooser dialog is the 5章 entry, which the stored value checked below
        // confirms.
        ListView counts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        counts.performItemClick(counts.getAdapter().getView(0, null, counts), 0, 0);
        idle();
        // The default 10 is returned only when nothing is stored, so reading 5 proves the click
        // saved the choice.
        assertEquals(5, PreferenceManager.getInstance().getInt("fatten_max_count", 10));
        // shelfInfo belongs to the still-living MainActivity, so its new text shows the choice
        // reached the shelf: 8 fattened chapters now meet the max of 5.
        assertTrue(shelfInfo.getText().toString().startsWith("斗破苍穹 已经养肥了"));

        // Taking the book out of the fatten area puts it back on the shelf list.
        books.getAdapter().getView(0, null, books).findViewById(R.id.btn_unfatten).performClick();
        idle();
        assertEquals(0, books.getAdapter().getCount());
        assertEquals(View.VISIBLE, fatten.findViewById(R.id.tv_fatten_empty).getVisibility());
        // The flag is read from the manager rather than from a view, so the change is in the
        // shared state the shelf list also reads.
        assertTrue(!BookShelfManager.getInstance().getBookById("1001").isFattening());
        assertEquals(1, BookShelfManager.getInstance().getFilteredBooks().size());
    }
}
