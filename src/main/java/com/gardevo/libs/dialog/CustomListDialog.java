/*
 * Shows a cancelable dialog listing strings; tapping a row closes the dialog and reports the row's
 * index. The items come from a caller-supplied list or a string-array resource. The two-argument
 * constructor stores them, and onCreate hands them to MyDialogAdapter, which both draws the rows
 * and handles taps. The listener defaults to the context when the context implements
 * OnListItemClickListener, but each static helper replaces it with the listener it is given.
 */
package com.gardevo.libs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardevo.libs.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomListDialog extends Dialog {
    private static final float WIDTH_PERCENT_OF_SCREEN = 0.75f;
    private String mTitle = "";
    /**
     * The adapter's onItemClick reads this through the outer instance, so any listener set before
     * a tap is the one used.
     */
    private OnListItemClickListener mOnItemClickListener = null;
    /**
     * This is set only by the two-argument constructor. onCreate passes it to the adapter, whose
     * getCount, getItem and getView read it.
     */
    List<String> mItemLists = null;

    public interface OnListItemClickListener {
        void onItemClicked(int pos);
    }

    public CustomListDialog(Context context) {
        super(context, R.style.dialog);
        // The back key and outside touches close this dialog, and no listener call is made in that
        // case.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void setOnListItemClickListener(OnListItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Shows the list with no title: mTitle stays empty, so the title view is shown blank rather
     * than hidden.
     */
    public static void showLongClickMenuDialog(Activity context, ArrayList<String> items, OnListItemClickListener onClickListener) {
        try {
            CustomListDialog dialog = new CustomListDialog(context, items);
            // This is called even when onClickListener is null, which clears any listener taken
            // from the context in the constructor.
            dialog.setOnListItemClickListener(onClickListener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(Context context, int title, int arrayResId, OnListItemClickListener onClickListener) {
        if (context == null) {
            return;
        }
        // The title resource is resolved here, so the String overload is the one path that builds
        // the dialog.
        String titleStr = context.getString(title);
        showDialog(context, titleStr, arrayResId, onClickListener);
    }

    public static void showDialog(Context context, String title, int arrayResId, OnListItemClickListener onClickListener) {
        if (context == null) {
            return;
        }
        try {
            String[] arrays = context.getResources().getStringArray(arrayResId);
            // Arrays.asList gives a fixed-size list backed by the resource array.
            List<String> items = Arrays.asList(arrays);
            CustomListDialog dialog = new CustomListDialog(context, items);
            // The title is set directly on the field because there is no setter for it; onCreate
            // applies it to the title view.
            dialog.mTitle = title;
            dialog.setOnListItemClickListener(onClickListener);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CustomListDialog(Context context, List<String> items) {
        this(context);
        if (context instanceof OnListItemClickListener) {
            mOnItemClickListener = (OnListItemClickListener) context;
        }
        mItemLists = items;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_list);

        ListView listView = (ListView) findViewById(R.id.lv_longclick_event);
        MyDialogAdapter adapter = new MyDialogAdapter(this);
        adapter.setDataList(mItemLists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);

        TextView title = (TextView) findViewById(R.id.title);
        title.setText(mTitle);
    }

    @Override
    public void show() {
        super.show();
    }

    public class MyDialogAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {
        private CustomListDialog mDialog = null;
        private LayoutInflater mInflater = null;
        private List<String> mDataLists = null;

        public MyDialogAdapter(CustomListDialog dialog) {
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
            // A new row is inflated only when no recycled view is offered. The holder caches the
            // TextView in the view's tag, so reused rows skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dialog_list_item, null);

                holder = new ViewHolder();
                holder.titleName = (TextView) convertView.findViewById(R.id.tv_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleName.setText(mDataLists.get(position));
            return convertView;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            // The dialog is dismissed first, then the tapped position is passed on. The position
            // indexes into the list the dialog was built with; for example, tapping the third row
            // reports 2.
            mDialog.dismiss();
            if (null != mOnItemClickListener) {
                mOnItemClickListener.onItemClicked(position);
            }
        }

        private class ViewHolder {
            TextView titleName;
        }
    }
}
