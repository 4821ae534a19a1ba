/*
 * Checks the reader's recommend dialog: it lists books related to the open book, a tap on one
 * opens its detail page, and a second opening with the network down still lists the books loaded
 * the first time. The dialog's PullToRefreshListView wraps the ListView the tests read, and both
 * tests wait until that list has rows before asserting.
 */
package com.gardevo.kuaikan.fragment.catalog;

import static com.gardevo.kuaikan.fragment.catalog.ReaderSupport.openReader;
import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.gardevo.kuaikan.BookDetailActivity;
import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.ReadActivity;
import com.gardevo.libs.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecommendDialogTest {
	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void listsRelatedBooksAndATapOpensTheDetail() throws Exception {
		ReadActivity reader = openReader().get();

		// Idling the main looper lets the dialog show before it is fetched as the latest dialog.
		reader.findViewById(R.id.iv_show_recommend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog holds a pull-to-refresh wrapper; getRefreshableView() returns the ListView
		// inside it that owns the adapter.
		ListView list = ((PullToRefreshListView) dialog.findViewById(R.id.lv_dialog_list)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		// the same author first
		assertEquals("星海拾光 - 沈墨白", list.getAdapter().getItem(0));

		// Position 0 is the book 1003 row, so the detail intent carries that id and the book's
		// name.
		list.performItemClick(null, 0, 0);
		Intent started = shadowOf(reader).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1003", started.getStringExtra("resourceid"));
		assertEquals("星海拾光", started.getStringExtra("resourcename"));
	}

	@Test
	public void openedAgainWithoutNetworkItListsTheCachedBooks() throws Exception {
		ReadActivity reader = openReader().get();
		// The first opening loads the list with the network up, which gives the dialog something
		// it can show later.
		reader.findViewById(R.id.iv_show_recommend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView first = ((PullToRefreshListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list))
				.getRefreshableView();
		waitFor(() -> first.getAdapter().getCount() > 0);

		// With the network down, the second opening can only list rows it did not fetch just now,
		// yet the first row is unchanged.
		ContentServerRule.networkDown();
		reader.findViewById(R.id.iv_show_recommend).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list))
				.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > 0);
		assertEquals("星海拾光 - 沈墨白", list.getAdapter().getItem(0));
	}
}
