/*
 * Shows a non-cancelable two-button dialog with an optional checkbox and hint text. Three static
 * overloads differ in whether the title, content, hint and button labels arrive as strings or
 * resource ids; each stores them through setters and calls show. onCreate, which runs on first
 * show, applies them: an id above zero wins over the string, an empty title hides the title bar,
 * and an empty hint hides the whole checkbox row. Button taps dismiss the dialog and report left
 * or right to SimpleCallback, and each checkbox toggle is reported as it happens.
 */
package com.gardevo.libs.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardevo.libs.R;
import com.gardevo.libs.util.LogUtil;

public class CustomDialogWithCheckBox extends Dialog implements android.view.View.OnClickListener {
    /**
     * -1 means unset: onCreate uses each id only when it is above zero, and otherwise uses the
     * matching string field below.
     */
    private int mTitleResId = -1;
    private int mContentResId = -1;
    private int mCheckBoxHintResId = -1;
    private int mLeftBtnResId = -1;
    private int mRightBtnResId = -1;
    private String mTitle = "";
    private String mContent = "";
    private String mCheckBoxHint = "";
    private String mLeftBtnTxt = "";
    private String mRightBtnTxt = "";

    /**
     * These are kept as fields because onClick identifies the buttons by reference rather than by
     * view id.
     */
    private Button mBtnCancel;
    private Button mBtnOk;

    /**
     * This is package-private and read by both the checkbox listener and onClick. It may be null,
     * which simply skips those calls.
     */
    SimpleCallback mCallback;

    public static class SimpleCallback {
        public void onLeftBtnClick() {
        }

        public void onRightBtnClick() {
        }

        /**
         * This is called on each toggle rather than once when the dialog closes, so a caller that
         * needs the final state must keep the last value it received.
         */
        public void onCheckedChanged(boolean isChecked) {
        }
    }

    public CustomDialogWithCheckBox(Context context) {
        super(context, R.style.dialog);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        // This is requested in the constructor because it must happen before setContentView in
        // onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void showDialogWithCheckBox(Context context, String title, String content, String checkbox,
                                              String leftBtnTxt, String rightBtnTxt, SimpleCallback callback) {
        if (context == null) {
            return;
        }
        LogUtil.d("CustomDialogWithCheckBox -> showDialogWithCheckBox.");
        // Any exception from building or showing the dialog is swallowed after the log line, so no
        // dialog appears and the caller is not told.
        try {
            CustomDialogWithCheckBox dialog = new CustomDialogWithCheckBox(context);
            dialog.setTitle(title);
            dialog.setContent(content);
            dialog.setLeftBtnTxt(leftBtnTxt);
            dialog.setRightBtnTxt(rightBtnTxt);
            dialog.setCheckBoxHint(checkbox);
            dialog.setCallback(callback);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same as the all-string overload, except that the button labels are resource ids; the title,
     * content and hint stay strings.
     */
    public static void showDialogWithCheckBox(Context context, String title, String content, String checkbox,
                                              int leftBtnTxtResId, int rightBtnTxtResId, SimpleCallback callback) {
        if (context == null) {
            return;
        }
        LogUtil.d("CustomDialogWithCheckBox -> showDialogWithCheckBox.");
        try {
            CustomDialogWithCheckBox dialog = new CustomDialogWithCheckBox(context);
            dialog.setTitle(title);
            dialog.setContent(content);
            dialog.setLeftBtnResId(leftBtnTxtResId);
            dialog.setRightBtnResId(rightBtnTxtResId);
            dialog.setCheckBoxHint(checkbox);
            dialog.setCallback(callback);
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * In this all-resource variant, a title id of zero or less leaves mTitle empty, so the title
     * bar is hidden. Likewise, a hint id of zero or less leaves mCheckBoxHint empty, so the
     * checkbox row is hidden.
     */
    public static void showDialogWithCheckBox(Context context, int titleResId, int contentResId, int checkboxResId,
                                              int leftBtnTxtResId, int rightBtnTxtResId, SimpleCallback callback) {
        if (context == null) {
            return;
        }
        LogUtil.d("CustomDialogWithCheckBox -> showDialogWithCheckBox.");
        try {
            CustomDialogWithCheckBox dialog = new CustomDialogWithCheckBox(context);
            dialog.setTitleResId(titleResId);
            dialog.setContentResId(contentResId);
            dialog.setLeftBtnResId(leftBtnTxtResId);
            dialog.setRightBtnResId(rightBtnTxtResId);
            dialog.setCheckBoxHintResId(checkboxResId);
            dialog.setCallback(callback);
            dialog.show();
        } catch (Exception e) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_alert_with_checkbox);
        LogUtil.d("CustomDialogWithCheckBox -> onCreate.");

        TextView tvTitle = (TextView) findViewById(R.id.title);
        if (mTitleResId > 0) {
            //使用资源标题
            tvTitle.setText(mTitleResId);
        } else {
            if (TextUtils.isEmpty(mTitle)) {
                findViewById(R.id.titlebar).setVisibility(View.GONE);
            }else {
                tvTitle.setText(mTitle);
            }
        }

        TextView tvContent = (TextView) findViewById(R.id.tv_dialog_content);
        if (mContentResId > 0) {
            tvContent.setText(mContentResId);
        } else {
            tvContent.setText(mContent);
        }

        mBtnCancel = (Button) findViewById(R.id.btn_cancel);
        if (mLeftBtnResId > 0) {
            mBtnCancel.setText(mLeftBtnResId);
        } else {
            // With no id and no text the button shows empty text, but it stays visible either way.
            mBtnCancel.setText(mLeftBtnTxt);
        }
        mBtnCancel.setOnClickListener(this);

        mBtnOk = (Button) findViewById(R.id.btn_ok);
        if (mRightBtnResId > 0) {
            mBtnOk.setText(mRightBtnResId);
        } else {
            mBtnOk.setText(mRightBtnTxt);
        }
        mBtnOk.setOnClickListener(this);

        TextView tvCheckBoxHint = (TextView) findViewById(R.id.checkbox_hint);
        if (mCheckBoxHintResId > 0) {
            tvCheckBoxHint.setText(mCheckBoxHintResId);
        } else {
            // An empty or null hint hides the whole checkbox row, including the checkbox itself,
            // so the user cannot trigger onCheckedChanged.
            if (TextUtils.isEmpty(mCheckBoxHint)) {
                findViewById(R.id.checkbox_layout).setVisibility(View.GONE);
            } else {
                tvCheckBoxHint.setText(mCheckBoxHint);
            }
        }
        CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
        // The listener forwards each state change as it happens; nothing in this class stores the
        // checked value.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (mCallback != null) {
                    mCallback.onCheckedChanged(isChecked);
                }
            }
        });
    }

    public void setCallback(SimpleCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onClick(View view) {
        // Matching is by reference to the fields assigned in onCreate.
        if (view == mBtnCancel) {
            // The dialog is dismissed before the callback runs. The left callback belongs to the
            // cancel button and the right callback to the ok button.
            dismiss();
            if (mCallback != null) {
                mCallback.onLeftBtnClick();
            }
        } else if (view == mBtnOk) {
            dismiss();
            if (mCallback != null) {
                mCallback.onRightBtnClick();
            }
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setCheckBoxHint(String hint) {
        this.mCheckBoxHint = hint;
    }

    public void setLeftBtnTxt(String txt) {
        this.mLeftBtnTxt = txt;
    }

    public void setRightBtnTxt(String txt) {
        this.mRightBtnTxt = txt;
    }

    public void setTitleResId(int resId) {
        this.mTitleResId = resId;
    }

    public void setContentResId(int resId) {
        this.mContentResId = resId;
    }

    public void setCheckBoxHintResId(int resId) {
        this.mCheckBoxHintResId = resId;
    }

    public void setLeftBtnResId(int resId) {
        this.mLeftBtnResId = resId;
    }

    public void setRightBtnResId(int resId) {
        this.mRightBtnResId = resId;
    }
}
