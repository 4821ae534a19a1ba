/*
 * Checks the reader's source switch. The dialog lists the sources for the current chapter, with
 * the source in use first and marked as current. Picking another source closes the dialog and
 * reloads chapter 1 from that source, and the chapter cache then records the new site and a
 * chapter link ending in "1.html".
 */
package com.gardevo.kuaikan.fragment.catalog;

import static com.gardevo.kuaikan.fragment.catalog.ReaderSupport.openReader;
import static com.gardevo.kuaikan.fragment.SearchFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.gardevo.kuaikan.ContentServerRule;
import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.ReadActivity;
import com.gardevo.kuaikan.data.ChapterCache;
import com.gardevo.kuaikan.model.ChapterContent;
import com.gardevo.libs.pulltorefresh.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SourceDialogTest {
	@Rule
	public ContentServerRule server = new ContentServerRule();

	@Test
	public void listsTheChaptersSourcesAndReloadsTheChapterFromTheChosenOne() throws Exception {
		ReadActivity reader = openReader().get();
		// The site name of the cached chapter 1 is the source the dialog should mark as current.
		String current = ChapterCache.getInstance().loadChapter("1001", 1).siteName;

		reader.findViewById(R.id.btn_switch_source).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = ((PullToRefreshListView) dialog.findViewById(R.id.lv_dialog_list)).getRefreshableView();
		// Book 1001 has two sources, so the test waits until both rows are listed.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(current + "（当前）", list.getAdapter().getItem(0));
		// Position 1 holds the other source, whose label is kept to compare with the reloaded
		// chapter.
		String other = (String) list.getAdapter().getItem(1);

		list.performItemClick(null, 1, 1);
		// The reload finishes only after the main looper is idled, and then the cache holds the
		// chapter from the chosen site.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		ChapterContent chapter = ChapterCache.getInstance().loadChapter("1001", 1);
		assertEquals(other, chapter.siteName);
		assertTrue(chapter.serialUrl.endsWith("1.html"));
	}
}
