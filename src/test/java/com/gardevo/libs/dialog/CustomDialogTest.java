/*
 * These Robolectric tests show CustomDialog and CustomListDialog over a resumed activity and run
 * the main looper so the dialog appears. Each test then fetches the dialog through ShadowDialog
 * and checks the text in its views. It clicks a button or a list row and checks that the matching
 * callback fired and that the dialog closed.
 */
package com.gardevo.libs.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
	/**
	 * setup() takes the activity through create, start and resume, so the dialogs have a window to
	 * show over.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	static class Taps extends CustomDialog.SimpleCallback {
		/**
		 * Every callback appends to this string, which starts empty, so an exact match such as
		 * "right" proves that one button fired once and the other never did.
		 */
		String tapped = "";

		@Override
		public void onLeftBtnClick() {
			tapped += "left";
		}

		@Override
		public void onRightBtnClick() {
			tapped += "right";
		}
	}

	private Dialog show(Taps taps) {
		CustomDialog.showDialog(activity, "提示", "确定删除吗？", R.string.cancel, R.string.ok, taps);
		// Runs the work that was posted to the main looper, so the dialog is showing before it is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void customDialogShowsTextAndReportsTheTappedButton() {
		Taps taps = new Taps();
		Dialog dialog = show(taps);
		assertEquals("提示", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("确定删除吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// In the check below, the ok button reports through onRightBtnClick.
		dialog.findViewById(R.id.ok_btn).performClick();
		assertEquals("right", taps.tapped);
		assertFalse(dialog.isShowing());

		// A fresh Taps keeps the earlier "right" out of the cancel check.
		taps = new Taps();
		show(taps).findViewById(R.id.cancel_btn).performClick();
		assertEquals("left", taps.tapped);
	}

	@Test
	public void customListDialogShowsItemsAndReportsTheTappedIndex() {
		// The listener writes to this one-element array because it cannot change a captured local;
		// -1 means no item was clicked.
		final int[] picked = {-1};
		CustomListDialog.showDialog(activity, "操作", android.R.array.emailAddressTypes,
				new CustomListDialog.OnListItemClickListener() {
					@Override
					public void onItemClicked(int pos) {
						picked[0] = pos;
					}
				});
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The expected rows come from the same framework array, so the test does not depend on
		// that array's text.
		String[] items = activity.getResources().getStringArray(android.R.array.emailAddressTypes);

		assertEquals("操作", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) dialog.findViewById(R.id.lv_longclick_event);
		assertEquals(items.length, list.getChildCount());
		TextView second = (TextView) list.getChildAt(1).findViewById(R.id.tv_item_name);
		assertEquals(items[1], second.getText().toString());

		// The listener must get 1, the row's position.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(1, picked[0]);
		assertFalse(dialog.isShowing());
	}
}
