package com.gardevo.kuaikan.fragment.catalog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.gardevo.kuaikan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    private final StringBuilder calls = new StringBuilder();

    private final DialogHelper.DialogCallback callback = new DialogHelper.DialogCallback() {
        @Override
        public void onConfirm() {
            calls.append("confirm;");
        }

        @Override
        public void onCancel() {
            calls.append("cancel;");
        }
    };

    @Test
    public void confirmDialogCallsBackOnConfirmForOkAndOnCancelForCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        DialogHelper.show(activity, android.R.string.dialog_alert_title, android.R.string.copy, R.string.ok, callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        DialogHelper.show(activity, "标题", "内容", R.string.cancel, R.string.ok, callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();

        assertEquals("confirm;cancel;", calls.toString());
    }

    @Test
    public void listDialogCallsBackTheChosenIndex() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] chosen = {-1};
        ListDialogHelper.show(activity, "同步书架", android.R.array.emailAddressTypes,
                new ListDialogHelper.ListDialogListener() {
                    @Override
                    public void onItemSelected(int position) {
                        chosen[0] = position;
                    }
                });

        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.lv_longclick_event);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);

        assertEquals(2, chosen[0]);
    }
}
