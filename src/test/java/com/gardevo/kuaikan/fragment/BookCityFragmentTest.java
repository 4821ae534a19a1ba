/*
 * Tests the book city screen, opened as CommonActivity with tag 2, against a local ContentServer.
 * The hot and finished tabs list their books. Clicking a category row or a ranking row starts
 * BookListActivity with the expected extras, and that list then loads its books. tab finds each
 * pager page by the tag FragmentPagerAdapter gives its fragments, and rows flattens a list into a
 * string of names so positions and names can be checked. Lists fill in the background, so every
 * check waits through waitFor.
 */
package com.gardevo.kuaikan.fragment;

import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.BookListActivity;
import com.gardevo.kuaikan.CommonActivity;
import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.TestData;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The book city (CommonActivity tag 2) against the content replacement: 7 books, 3 of them finished.
 */
@RunWith(RobolectricTestRunner.class)
public class BookCityFragmentTest {
	@Rule
	public ContentServerRule server = new ContentServerRule();

	private CommonActivity activity;

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("tag", 2);
		activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
	}

	/** The list of a book city tab (0 hot, 1 finished, 2 categories, 3 rankings). */
	static ListView tab(android.support.v4.app.FragmentActivity activity, int index) {
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView()
				.findViewById(R.id.lv_book_list);
	}

	/** The texts of every row of a list, each followed by "|". */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Views are built with a null convertView, so every row is read, including rows that
			// would be off screen, without any layout.
			android.view.View row = list.getAdapter().getView(i, null, list);
			sb.append(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.tv_list_book_name)))
					.getText()).append('|');
		}
		return sb.toString();
	}

	@Test
	public void theHotAndFinishedTabsListTheirBooks() throws Exception {
		ListView hot = tab(activity, 0);
		ListView finished = tab(activity, 1);
		// 7 and 3 are the counts the server holds for these two tabs.
		waitFor(() -> hot.getAdapter().getCount() == 7 && finished.getAdapter().getCount() == 3);
		assertTrue(rows(hot).contains("雪落长安|"));
		assertTrue(rows(finished).contains("青石镇夜话|"));
		assertFalse(rows(finished).contains("雪落长安|"));
	}

	@Test
	public void aCategoryOpensItsBooks() throws Exception {
		activity.findViewById(R.id.btn_tab_classify).performClick();
		ListView categories = tab(activity, 2);
		waitFor(() -> rows(categories).contains("悬疑|"));

		// split drops the trailing empty piece, so each row maps to one piece and the index found
		// is the row's position; for example "A|悬疑|" gives position 1.
		int position = java.util.Arrays.asList(rows(categories).split("\\|")).indexOf("悬疑");
		// A null view is passed; the list's click listener gets only the position and id.
		categories.performItemClick(null, position, position);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The started list is keyed by fragment index 7, as passed by the category click.
		assertEquals(7, started.getIntExtra("key.frag.index", -1));
		BookListActivity list = Robolectric.buildActivity(BookListActivity.class, started).setup().get();
		ListView books = (ListView) list.findViewById(R.id.lv_book_list);
		waitFor(() -> books.getAdapter().getCount() == 1);
		assertEquals("青石镇夜话|", rows(books));
	}

	@Test
	public void aRankingOpensItsBooks() throws Exception {
		ListView rankings = tab(activity, 3);
		waitFor(() -> rows(rankings).startsWith("人气榜|"));

		// Clicks the first ranking row, which the wait above proved is the one that starts the
		// list.
		rankings.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(31, started.getIntExtra("key.frag.index", -1));
		assertEquals("人气榜", started.getStringExtra("words"));
		BookListActivity list = Robolectric.buildActivity(BookListActivity.class, started).setup().get();
		ListView books = (ListView) list.findViewById(R.id.lv_book_list);
		waitFor(() -> books.getAdapter().getCount() > 0);
		// the most read book first
		assertTrue(rows(books).startsWith("星海拾光|"));
	}
}
