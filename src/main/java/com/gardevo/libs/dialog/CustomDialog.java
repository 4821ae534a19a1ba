/*
 * Shows a two-button alert dialog whose title, message and button labels come from either strings
 * or resource ids. The static showDialog overloads build an instance, store the values through the
 * setters and call show. The values are applied to the views only in onCreate, which runs when the
 * dialog is first shown, so the setters must be called before show. A resource id above zero takes
 * priority over the matching string, and an empty title hides the title bar. Each button dismisses
 * the dialog and then calls the matching SimpleCallback method.
 */
package com.gardevo.libs.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gardevo.libs.R;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private String mMsg = "";
    private String mTitle = "";

    /**
     * -1 marks "no resource": onCreate uses an id only when it is greater than zero, and otherwise
     * falls back to the string field or the layout's default text.
     */
    private int mTitleResId = -1;
    private int mMsgResId = -1;
    private int mOkResId = -1;
    private int mCancelResId = -1;

    private SimpleCallback mSimpleCallback;

    /**
     * Both methods are empty, so a caller overrides only the button it cares about.
     */
    public static class SimpleCallback {
        public void onLeftBtnClick() {
        }

        public void onRightBtnClick() {
        }
    }

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        // The back key and touches outside the dialog do not close it, so the two buttons are how
        // the user closes it.
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // This is requested in the constructor because the window feature must be set before
        // onCreate calls setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    // 不带title
    public static void showDialogWithoutTitleBar(Context context, String message, int leftResId, int rightResID, SimpleCallback simpleCallback) {
        // Passing an empty title makes onCreate hide the title bar.
        showDialog(context, "", message, leftResId, rightResID, simpleCallback);
    }

    // 带title
    public static void showDialog(Context context, String title, String message, int leftResId, int rightResID, SimpleCallback simpleCallback) {
        if (context == null) {
            return;
        }
        // A dialog cannot be attached to an Activity that is finishing or destroyed. isDestroyed
        // exists only from API 17, so older versions fall back to isFinishing.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            boolean closed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? activity.isDestroyed() : activity.isFinishing();
            if (closed) {
                return;
            }
        }
        // Any exception while building or showing the dialog is dropped, so the caller gets no
        // sign that the dialog did not appear.
        try {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.setTitle(title);
            customDialog.setMessage(message);
            customDialog.setBtnResId(leftResId, rightResID);
            customDialog.setSimpleCallback(simpleCallback);
            customDialog.show();
        } catch (Exception e) {
        }
    }

    // 不带title
    public static void showDialogWithoutTitleBar(Context context, int message, int leftResId, int rightResID, SimpleCallback simpleCallback) {
        // -1 is not above zero, so the title id is ignored, and mTitle keeps its empty default,
        // which hides the title bar.
        showDialog(context, -1, message, leftResId, rightResID, simpleCallback);
    }

    // 带title
    public static void showDialog(Context context, int title, int message, int leftResId, int rightResID, SimpleCallback simpleCallback) {
        if (context == null) {
            return;
        }
        try {
            CustomDialog customDialog = new CustomDialog(context);
            customDialog.setTitle(title);
            customDialog.setMessage(message);
            customDialog.setBtnResId(leftResId, rightResID);
            customDialog.setSimpleCallback(simpleCallback);
            customDialog.show();
        } catch (Exception e) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert);

        TextView title = (TextView) findViewById(R.id.title);
        if (mTitleResId > 0) {
            // 使用资源标题
            title.setText(mTitleResId);
        } else {
            // TextUtils.isEmpty is also true for null, so a null title hides the bar too.
            if (TextUtils.isEmpty(mTitle)) {
                findViewById(R.id.titlebar).setVisibility(View.GONE);
            } else {
                title.setText(mTitle);
            }
        }

        // 判断显示文字还是资源文字
        TextView msgTextView = (TextView) findViewById(R.id.message);
        if (mMsgResId > 0) {
            msgTextView.setText(mMsgResId);
        } else {
            msgTextView.setText(mMsg);
        }

        Button okBtn = (Button) findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(this);
        if (mOkResId > 0) {
            okBtn.setText(mOkResId);
        }

        Button cancelBtn = (Button) findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(this);
        if (mCancelResId > 0) {
            cancelBtn.setText(mCancelResId);
        }
    }

    @Override
    public void onClick(View view) {
        int vid = view.getId();
        // Cancel maps to the left callback and ok maps to the right one, the same pairing
        // setBtnResId uses for their labels.
        if (vid == R.id.cancel_btn) {
            dismiss();
            if (mSimpleCallback != null) {
                mSimpleCallback.onLeftBtnClick();
            }
        } else if (R.id.ok_btn == vid) {
            dismiss();
            if (mSimpleCallback != null) {
                mSimpleCallback.onRightBtnClick();
            }
        }
    }

    public void setSimpleCallback(SimpleCallback simpleCallback) {
        this.mSimpleCallback = simpleCallback;
    }

    public void setTitle(int resId) {
        mTitleResId = resId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(int resId) {
        mMsgResId = resId;
    }

    public void setMessage(String msg) {
        mMsg = msg;
    }

    /**
     * The first argument labels the cancel (left) button and the second labels the ok (right)
     * button. A value of zero or less keeps the layout's own text.
     */
    public void setBtnResId(int cancelResId, int okResId) {
        this.mCancelResId = cancelResId;
        this.mOkResId = okResId;
    }
}
