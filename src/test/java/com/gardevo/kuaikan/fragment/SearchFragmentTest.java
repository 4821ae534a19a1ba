/*
 * Drives the search page, opened as CommonActivity with tag 1. Typing a keyword lists highlighted
 * suggestions, and tapping a suggestion or a hot word starts BookListActivity and records the word
 * in the history. waitFor is public and static because the other fragment tests use it to wait for
 * background work.
 */
package com.gardevo.kuaikan.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.kuaikan.BookListActivity;
import com.gardevo.kuaikan.CommonActivity;
import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.data.HistoryManager;
import com.gardevo.kuaikan.data.TestData;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The search page (CommonActivity tag 1) against the content replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
	@Rule
	public ContentServerRule server = new ContentServerRule();

	private CommonActivity activity;

	@Before
	public void setUp() throws Exception {
		TestData.reset();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class).putExtra("tag", 1);
		// The intent extra tag 1 picks the search page inside CommonActivity.
		activity = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
	}

	/** Runs the main looper until the condition holds (background work included), at most 5 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round sleeps 10 ms so background threads can progress, then runs 10 ms of
		// main-looper time so their posted results land. This gives up to 500 rounds before a last
		// check that fails the test if the condition is still false.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(condition.call());
	}

	/** The list of the search page's tab (0 hot words, 1 history). */
	private ListView tab(int index) {
		// FragmentPagerAdapter tags pages "android:switcher:" + pager id + ":" + position; the
		// page's view is searched for its list.
		return (ListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + index).getView()
				.findViewById(R.id.lv_book_list);
	}

	private static String item(ListView list, int position) {
		// The rows of both tabs are plain TextViews, so the row view itself holds the text.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	private void assertSearchStarted(String word) {
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookListActivity.class.getName(), started.getComponent().getClassName());
		// Searches open BookListActivity with fragment index 4 and the chosen word in "words".
		assertEquals(4, started.getIntExtra("key.frag.index", -1));
		assertEquals(word, started.getStringExtra("words"));
	}

	@Test
	public void typingListsSuggestionsAndTappingOneSearchesItAndAddsItToTheHistory() throws Exception {
		((EditText) activity.findViewById(R.id.search_edit)).setText("青石");
		ListView suggestions = (ListView) activity.findViewById(R.id.lv_search_sugg);
		waitFor(() -> suggestions.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_sugg_layout).getVisibility());
		View row = suggestions.getAdapter().getView(0, null, suggestions);
		CharSequence name = ((TextView) row.findViewById(R.id.sugg_name)).getText();
		assertEquals("青石镇夜话", name.toString());
		// highlighted up to the end of the keyword
		ForegroundColorSpan[] spans = ((Spanned) name).getSpans(0, name.length(), ForegroundColorSpan.class);
		// The highlight ends at 2, the length of the two-character keyword 青石.
		assertEquals(2, ((Spanned) name).getSpanEnd(spans[0]));

		row.performClick();
		assertSearchStarted("青石镇夜话");
		ListView history = tab(1);
		waitFor(() -> history.getAdapter().getCount() == 1);
		assertEquals("青石镇夜话", item(history, 0));
	}

	@Test
	public void aKeywordTypedWithSpacesAroundItListsItsSuggestions() throws Exception {
		((EditText) activity.findViewById(R.id.search_edit)).setText(" 青石 ");
		ListView suggestions = (ListView) activity.findViewById(R.id.lv_search_sugg);
		waitFor(() -> suggestions.getAdapter().getCount() > 0);
		View row = suggestions.getAdapter().getView(0, null, suggestions);
		assertEquals("青石镇夜话", ((TextView) row.findViewById(R.id.sugg_name)).getText().toString());
	}

	@Test
	public void aHotWordSearches() throws Exception {
		ListView hotwords = tab(0);
		// The hot words load in the background, so the test waits for all seven.
		waitFor(() -> hotwords.getAdapter().getCount() == 7);
		String word = item(hotwords, 0);

		// A null view is enough here: the click handler only uses the position.
		hotwords.performItemClick(null, 0, 0);
		assertSearchStarted(word);
		// The clicked hot word is saved, as the only entry, at the start of the search history.
		assertEquals(word, HistoryManager.getInstance().getSearchWords().get(0));
	}
}
