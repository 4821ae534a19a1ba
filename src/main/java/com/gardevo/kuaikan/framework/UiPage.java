/*
 * A base for screens hosted by a MainActivity: each page keeps its id, launch arguments, two
 * animation pairs, behaviour flags, a content view and up to one plain dialog plus one progress
 * dialog. Nearly every helper forwards to the attached activity and returns a neutral value (null,
 * false or an empty string) until setActivity has been called. Subclasses override the empty
 * hooks; ensureInitialized runs onFirstCreate once, and restoreState replays onCreate with the
 * stored arguments. Messages and actions leave through the activity, and messages carry this
 * page's start time.
 */
package com.gardevo.kuaikan.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.gardevo.kuaikan.R;

import java.util.Vector;

public class UiPage implements View.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * Null until setActivity; each forwarding method checks it before use.
     */
    private MainActivity activity;
    private int pageId;
    /**
     * Defaults to true in initialize and is changed only by the three-argument constructor.
     */
    private boolean retainable;
    private Bundle arguments;
    private boolean active;
    private boolean fullscreen;
    private boolean interactive;
    private boolean touchable;
    private AnimPair slideAnim;
    private AnimPair fadeAnim;
    private View contentView;
    /**
     * Created on the first addClickableView call and holds each registered view once, compared by
     * reference.
     */
    private Vector<View> clickableViews;
    /**
     * Guards onFirstCreate so ensureInitialized runs it at most once per page object.
     */
    private boolean initialized;
    /**
     * The plain dialog and the progress dialog are tracked apart; dismissDialogs clears both.
     */
    private Dialog dialog;
    private ProgressDialog progressDialog;
    /**
     * Clock milliseconds at construction, cast to int so only the low 32 bits remain;
     * dispatchMessage sends this value with every message.
     */
    private int startTime;

    protected UiPage(int pageId) {
        initialize(pageId);
    }

    /**
     * initialize resets retainable to true and fullscreen to false, so the two assignments must
     * come after it.
     */
    protected UiPage(int pageId, boolean retainable, boolean fullscreen) {
        initialize(pageId);
        this.retainable = retainable;
        this.fullscreen = fullscreen;
    }

    /**
     * Defaults: slide uses the platform slide_in_left/slide_out_right pair, fade the platform fade
     * pair, and interaction and touch are both enabled.
     */
    private void initialize(int pageId) {
        activity = null;
        this.pageId = pageId;
        arguments = null;
        clickableViews = null;
        initialized = false;
        progressDialog = null;
        retainable = true;
        active = false;
        fullscreen = false;
        interactive = true;
        touchable = true;
        dialog = null;
        slideAnim = new AnimPair(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fadeAnim = new AnimPair(android.R.anim.fade_in, android.R.anim.fade_out);
        startTime = (int) System.currentTimeMillis();
    }

    public final void setActivity(MainActivity activity) {
        this.activity = activity;
    }

    protected final Activity getActivity() {
        return activity;
    }

    // /////////////////
    // Set view effects
    //////////////////

    protected final void setSlideAnim(int enterAnim, int exitAnim) {
        // Changes the existing pair in place, so getEnterAnim and getExitAnim see the new ids at
        // once.
        slideAnim.enterAnim = enterAnim;
        slideAnim.exitAnim = exitAnim;
    }

    protected final void setFadeAnim(int enterAnim, int exitAnim) {
        fadeAnim.enterAnim = enterAnim;
        fadeAnim.exitAnim = exitAnim;
    }

    /**
     * true picks the slide pair, false the fade pair.
     */
    final int getEnterAnim(boolean slide) {
        return slide ? slideAnim.enterAnim : fadeAnim.enterAnim;
    }

    final int getExitAnim(boolean slide) {
        return slide ? slideAnim.exitAnim : fadeAnim.exitAnim;
    }

    // //////////////////////////
    // Property Setter / Getters
    ///////////////////////////

    public final void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public final int getPageId() {
        return pageId;
    }

    /**
     * Widens the stored int, so it returns the same truncated value that dispatchMessage passes
     * along.
     */
    public final long getStartTime() {
        return startTime;
    }

    public static boolean isSaveable() {
        return true;
    }

    public static boolean isHomePage() {
        return false;
    }

    public final boolean isFullscreen() {
        return fullscreen;
    }

    public final boolean isActive() {
        return active;
    }

    protected final void disableInteraction() {
        interactive = false;
    }

    protected final boolean isInteractive() {
        return interactive;
    }

    protected final void disableTouch() {
        touchable = false;
    }

    protected final boolean isTouchable() {
        return touchable;
    }

    public final Resources getResources() {
        return (activity == null) ? null : activity.getResources();
    }

    // ///////////////////
    // Content View Stuff
    //////////////////////

    public final void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public final View getContentView() {
        return contentView;
    }

    public final View findView(int resourceId) {
        return (activity != null) ? activity.findViewById(resourceId) : null;
    }

    // ///////////////
    // Send & Receive
    // ///////////////

    public final void sendMessage(int page, Object message) {
        dispatchMessage(page, message, 0);
    }

    protected void onMessage(int id, Object message) {
    }

    /**
     * The delay is forwarded unchanged; sendMessage uses 0. With no activity the message is
     * dropped and nothing reports it.
     */
    protected final void dispatchMessage(int id, Object message, int delayed) {
        if (activity != null) {
            activity.dispatchPageMessage(id, message, delayed, startTime);
        }
    }

    protected final void notifyActivity(int message) {
        if (activity != null) {
            activity.onPageEvent(message);
        }
    }

    /**
     * Sends action code 8194 with no extras and gives false when no activity is attached;
     * goForward does the same with 8195.
     */
    protected boolean goBack() {
        return activity == null ? false : activity.handleAction(8194, null);
    }

    protected boolean goForward() {
        return activity == null ? false : activity.handleAction(8195, null);
    }

    /**
     * Goes through dispatchAction with code 8453, so the result is false without an activity.
     */
    protected final boolean handleMenu() {
        return dispatchAction(8453, null);
    }

    public final boolean dispatchAction(int action, Bundle extra) {
        return activity == null ? false : activity.handleAction(action, extra);
    }

    protected void onResult(String key, String result, Bundle args) {
    }

    /**
     * A null value is skipped, leaving any earlier value under the key. setArguments must have
     * supplied a Bundle before this is called.
     */
    protected final void putArgument(String key, String value) {
        if (value != null) {
            this.arguments.putString(key, value);
        }
    }

    // ////////////////////
    // General Event Hooks
    /////////////////////

    protected static void onPreCreate() {
    }

    protected void onFirstCreate() {
    }

    protected static void onPostCreate() {
    }

    protected void onCreate(Bundle aguments) {
    }

    public void onShow() {
    }

    protected void onStart() {
    }

    public static boolean isTransparent() {
        return false;
    }

    protected boolean onKeyEvent(int action, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Runs onCreate again with the Bundle from setArguments, which may be null.
     */
    protected void restoreState() {
        onCreate(arguments);
    }

    protected static boolean isSinglePage() {
        return false;
    }

    protected static boolean isFullscreenOnly() {
        return false;
    }

    // ///////////////////
    // Operation Hooks
    //////////////////

    protected void onLoaded(int req) {
    }

    /**
     * Nests the arguments under MainActivity's class name; nothing is written if either Bundle is
     * null.
     */
    protected final void saveArguments(Bundle bundle) {
        if (arguments != null && bundle != null) {
            bundle.putBundle(MainActivity.class.getName(), arguments);
        }
    }

    protected final void finishActivity() {
        if (activity != null) {
            activity.exit();
        }
    }

    protected final boolean moveToBackground() {
        return activity == null ? false : activity.moveTaskToBack(true);
    }

    protected final void setTitleVisible(boolean visible) {
        if (activity != null) {
            activity.setTitleVisible(visible);
        }
    }

    /**
     * The flag is set only after onFirstCreate returns, so if the hook throws, the next call runs
     * it again.
     */
    public final void ensureInitialized() {
        if (!initialized) {
            onFirstCreate();
            initialized = true;
        }
    }

    // ////////////
    // Ui Helpers
    /////////////

    public final Context getContext() {
        return activity;
    }

    protected final Object getSystemService(String name) {
        return (activity == null) ? null : activity.getSystemService(name);
    }

    protected final String getString(int resId) {
        // Gives an empty string rather than null when no activity is attached, so callers can use
        // the result directly.
        return (activity == null) ? "" : activity.getString(resId);
    }

    protected final String getString(int resId, Object... args) {
        return (activity == null) ? "" : activity.getString(resId, args);
    }

    protected final void hideActionBar() {
        if (activity != null) {
            activity.setBarsVisible(false, false);
        }
    }

    /**
     * Fills the caller's object in place; it stays unchanged if dm, the activity or the default
     * display is null.
     */
    protected final void fillDisplayMetrics(DisplayMetrics dm) {
        if (dm != null && activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (display != null) {
                display.getMetrics(dm);
            }
        }
    }

    // ////////////////////////////
    // Controls & Controls Helpers
    /////////////////////////////
    protected final boolean addClickableView(View view) {
        // Returns false for null or an already registered view, else makes this page its click
        // listener and returns true. For example, adding the same button twice gives true, then
        // false.
        if (view != null) {
            if (clickableViews == null) {
                clickableViews = new Vector<View>();
            }

            final int pos = clickableViews.size();
            for (int i = 0; i < pos; i++) {
                if (clickableViews.get(i) == view) {
                    return false;
                }
            }

            view.setOnClickListener(this);
            clickableViews.add(view);
            return true;
        }

        return false;
    }

    /**
     * Clicks are ignored while no activity is attached or the activity reports itself busy.
     */
    public void onClick(View v) {
        if (activity == null || activity.isBusy()) {
            return;
        }

        // Get clickable views, leave if none
        int pos = 0;
        final int size = clickableViews == null ? 0 : clickableViews.size();

        for (; pos < size; pos++) {
            View view = clickableViews.get(pos);
        }
    }

    protected void onDialogCancelled() {
    }

    protected void showToast(int resId) {
        if (activity != null) {
            Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showToast(String msg) {
        if (activity != null && msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A button is added only for an action code above zero: yesAction 3 with noAction 0 shows only
     * the okay button. Returns null when no activity is attached.
     */
    protected Dialog showAlertDialog(int title, int msg, int yesAction, int noAction) {
        Dialog dialog = null;
        if (activity != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(title);
            builder.setMessage(msg);
            if (yesAction > 0) {
                builder.setPositiveButton(R.string.okay, new PositiveButtonListener(this, yesAction));
            }
            if (noAction > 0) {
                builder.setNegativeButton(R.string.cancel, new NegativeButtonListener(this, noAction));
            }
            dialog = builder.create();
            dialog.show();
            // Registered after show, so setDialog dismisses any earlier tracked dialog once the
            // new one is visible.
            setDialog(dialog);
        }
        return dialog;
    }

    /**
     * Both references are set to null, so a second call does nothing.
     */
    protected void dismissDialogs() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    public final void showLoading(int loadingTxt) {
        showProgressDialog(loadingTxt);
    }

    /**
     * Any previous progress dialog is dismissed first, so only one is tracked. A text id of zero
     * or less gives an empty message. The dialog is indeterminate and cancelable, and a cancel
     * reaches onCancel.
     */
    protected void showProgressDialog(int loadingTxt) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        String disp = loadingTxt > 0 ? getString(loadingTxt) : "";
        progressDialog = ProgressDialog.show(activity, "", disp, true);
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(this);
    }

    /**
     * Uses cancel rather than dismiss, so the cancel listener set in showProgressDialog fires,
     * which runs onCancel and onDialogCancelled.
     */
    protected void hideProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
            progressDialog = null;
        }
    }

    protected final void setDialog(Dialog dialog) {
        if (this.dialog != null) this.dialog.dismiss();
        this.dialog = dialog;
    }

    /**
     * Toggles the soft keyboard with the hide-implicit-only flag and returns true.
     */
    public final boolean toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
        return true;
    }

    /**
     * Reached when the progress dialog is cancelled by the user or by hideProgressDialog; it
     * dismisses the dialog, then calls the subclass hook.
     */
    public void onCancel(DialogInterface dialog) {
        if (dialog != null) {
            dialog.dismiss();
            onDialogCancelled();
        }
    }

    protected void clearContentView() {
        contentView = null;
    }

    /**
     * Mutable holder for an enter and an exit animation resource id; an inner class, so each
     * instance belongs to one page.
     */
    final class AnimPair {
        int enterAnim;
        int exitAnim;

        AnimPair(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
        }
    }
}// end class
