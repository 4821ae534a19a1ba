/*
 * Tests list screens fed by the local ContentServer: "guess you like" reached through the home
 * menu popup, a search started with fragment index 4 and a words extra, an author's books in
 * `AuthorBookActivity`, the empty tip, and retry after a failed load. `listOf` blocks until the
 * adapter has rows. `search` returns without waiting, so tests that expect no rows poll other
 * views instead.
 */
package com.gardevo.kuaikan;

import static com.gardevo.kuaikan.fragment.BookCityFragmentTest.rows;
import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.data.TestData;
import com.gardevo.kuaikan.download.DownloadManager;
import com.gardevo.kuaikan.util2.SyncTaskExecutor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Book lists against the content replacement: the home menu's "guess you like", a search, an author.
 */
@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {
	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Before
	public void setUp() throws Exception {
		TestData.reset();
	}

	static ListView listOf(BaseListActivity activity) throws Exception {
		ListView books = (ListView) activity.findViewById(R.id.lv_book_list);
		// Waits for at least one row. A list that stays empty would time out here, which is why
		// the no-results test reads the adapter directly.
		waitFor(() -> books.getAdapter().getCount() > 0);
		return books;
	}

	static BookListActivity search(String words) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class)
				.putExtra("key.frag.index", 4).putExtra("words", words);
		return Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
	}

	@Test
	public void guessYouLikeFromTheHomeMenuListsBooks() throws Exception {
		TestData.rebuild(SyncTaskExecutor.class);
		TestData.rebuild(DownloadManager.class);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.top_btn_more).performClick();
		// The home menu is a popup window, so its item is reached through the latest popup's
		// content view that Robolectric records.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.home_menu_guess_you_like).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();

		BookListActivity activity = Robolectric.buildActivity(BookListActivity.class, started).setup().get();
		assertEquals("猜你喜欢", ((TextView) activity.findViewById(R.id.tv_top_title)).getText().toString());
		// Seven rows are what the server answers for "guess you like".
		assertEquals(7, listOf(activity).getAdapter().getCount());
	}

	@Test
	public void tappingAListedBookOpensItsDetail() throws Exception {
		BookListActivity activity = search("雪落");
		ListView books = listOf(activity);
		// `rows` writes each title followed by "|", so a single hit reads as its title plus one
		// "|".
		assertEquals("雪落长安|", rows(books));

		books.performItemClick(null, 0, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
		// The detail intent carries both the id (1002) and the name of the tapped book.
		assertEquals("1002", started.getStringExtra("resourceid"));
		assertEquals("雪落长安", started.getStringExtra("resourcename"));
	}

	@Test
	public void theAuthorOfABookListsThatAuthorsBooks() throws Exception {
		Intent detail = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class)
				.putExtra("resourceid", "1001").putExtra("resourcename", "青石镇夜话");
		BookDetailActivity book = Robolectric.buildActivity(BookDetailActivity.class, detail).setup().get();
		TextView author = (TextView) book.findViewById(R.id.tv_book_author);
		waitFor(() -> author.length() > 0);
		author.performClick();
		Intent started = shadowOf(book).getNextStartedActivity();

		AuthorBookActivity activity = Robolectric.buildActivity(AuthorBookActivity.class, started).setup().get();
		assertEquals("沈墨白的作品", ((TextView) activity.findViewById(R.id.tv_top_title)).getText().toString());
		// Both the count and the titles are checked, so the list holds exactly the author's two
		// books.
		String books = rows(listOf(activity));
		assertEquals(2, listOf(activity).getAdapter().getCount());
		assertTrue(books.contains("青石镇夜话|") && books.contains("星海拾光|"));
	}

	@Test
	public void aSearchWithoutResultsShowsTheEmptyTip() throws Exception {
		BookListActivity activity = search("没有这本书");
		View empty = activity.findViewById(R.id.tv_book_list_empty);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		// The tip shows while the adapter holds zero rows.
		assertEquals(0, ((ListView) activity.findViewById(R.id.lv_book_list)).getAdapter().getCount());
	}

	@Test
	public void aFailedLoadShowsRetryAndRetryLoads() throws Exception {
		String port = ContentServerRule.networkDown();
		BookListActivity activity = search("雪落");
		View retry = activity.findViewById(R.id.btn_book_list_retry);
		waitFor(() -> retry.getVisibility() == View.VISIBLE);
		// A failed load shows retry, not the empty tip, which keeps failure apart from "no
		// results".
		assertFalse(activity.findViewById(R.id.tv_book_list_empty).getVisibility() == View.VISIBLE);

		System.setProperty("http.proxyPort", port);
		retry.performClick();
		// The retry button hides itself as soon as it is clicked, before the reload finishes.
		assertEquals(View.GONE, retry.getVisibility());
		assertEquals("雪落长安|", rows(listOf(activity)));
	}
}
