/*
 * Shows a cancelable single-choice list with a radio button on each row and a cancel button. The
 * items come from a string-array resource; showDialog stores the title, listener and preselected
 * index on a new instance, and onCreate binds the list through MyDialogAdapter, which draws the
 * rows and handles taps. mChoicePos is shared between the dialog and its adapter: getView checks
 * the row at that index, and a tap dismisses the dialog, stores the new index and reports it. The
 * cancel button dismisses the dialog and reports onCanceled.
 */
package com.gardevo.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gardevo.libs.R;

import java.util.Arrays;
import java.util.List;

public class CustomSingleChoiceDialog extends Dialog {

    private static final float WIDTH_PERCENT_OF_SCREEN = 0.75f;

    private String mTitle = "";
    OnListItemClickListener mOnItemClickListener = null;
    private List<String> mItemLists = null;
    /**
     * This is the index of the row drawn as checked. An index outside 0..size-1, such as -1,
     * leaves every radio button unchecked.
     */
    private int mChoicePos = 0;

    public interface OnListItemClickListener {
        void onItemClicked(int pos);

        /**
         * Only the cancel button calls this. Closing the dialog with the back key or an outside
         * touch, which the constructor allows, calls neither method.
         */
        void onCanceled();
    }

    public CustomSingleChoiceDialog(Context context) {
        super(context, R.style.dialog);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public static void showDialog(Context context, int title, int arrayResId, int choicePos, OnListItemClickListener onClickListener) {
        if (context == null) {
            return;
        }
        // This resolves the title id and delegates, so the String overload is the one path that
        // builds the dialog.
        String titleStr = context.getString(title);
        showDialog(context, titleStr, arrayResId, choicePos, onClickListener);
    }

    public static void showDialog(Context context, String title, int arrayResId, int choicePos, OnListItemClickListener onClickListener) {
        if (context == null) {
            return;
        }
        try {
            String[] arrays = context.getResources().getStringArray(arrayResId);
            List<String> items = Arrays.asList(arrays);
            CustomSingleChoiceDialog dialog = new CustomSingleChoiceDialog(context, items);
            dialog.mTitle = title;
            // This replaces any listener taken from the context in the constructor, even when the
            // new one is null.
            dialog.setOnListItemClickListener(onClickListener);
            // This must be set before show because getView reads it when the rows are first drawn.
            // For example, choicePos 1 with three items checks only the second row.
            dialog.mChoicePos = choicePos;
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomSingleChoiceDialog(Context context, List<String> items) {
        this(context);
        // When the context itself implements the listener, it is used unless
        // setOnListItemClickListener replaces it.
        if (context instanceof OnListItemClickListener) {
            // A listener stored here lasts only until setOnListItemClickListener is called, and
            // showDialog always calls it.
            mOnItemClickListener = (OnListItemClickListener) context;
        }
        mItemLists = items;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list_single_choice);

        ListView listView = (ListView) findViewById(R.id.list_view);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        MyDialogAdapter adapter = new MyDialogAdapter(this);
        adapter.setDataList(mItemLists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(mTitle);

        Button cancelButton = (Button) findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener is notified, the same order as the
                // row-tap path.
                dismiss();

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onCanceled();
                }
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

    public class MyDialogAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
        private CustomSingleChoiceDialog mDialog = null;
        private LayoutInflater mInflater = null;
        private List<String> mDataLists = null;

        public MyDialogAdapter(CustomSingleChoiceDialog dialog) {
            mDialog = dialog;
            mInflater = LayoutInflater.from(dialog.getContext());
        }

        public void setDataList(List<String> items) {
            mDataLists = items;
        }

        @Override
        public int getCount() {
            return mDataLists.size();
        }

        @Override
        public Object getItem(int position) {
            return mDataLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_list_single_choice_item, null);

                holder = new ViewHolder();
                holder.titleName = (TextView) convertView.findViewById(R.id.tv_item_name);
                holder.checkButton = (RadioButton)convertView.findViewById(R.id.item_radio_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleName.setText(mDataLists.get(position));
            // Both branches set the state explicitly because a recycled row may still carry the
            // checked state of the row it last showed.
            if (mChoicePos == position) {
                holder.checkButton.setChecked(true);
            }else {
                holder.checkButton.setChecked(false);
            }
            return convertView;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // The new index is stored after dismissal, so it shows only if this same instance is
            // shown again. A dialog built by showDialog starts from the caller's choicePos
            // instead.
            mDialog.dismiss();
            mChoicePos = position;
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClicked(position);
            }
        }

        private class ViewHolder {
            TextView titleName;
            RadioButton checkButton;
        }
    }
}
