/*
 * Handles both outcomes of an activity's load request. A success that carries a result passes it
 * to onLoadSuccess, then marks the data valid and hides the error tips and layout. A success
 * without a result, and any failure, both go to handleLoadError.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.libs.http.HttpError;
import com.gardevo.libs.util.LogUtil;

/**
 * Routes HTTP callbacks to the owning activity's load handlers.
 */
final class BaseResultListener implements HttpRequest.ResponseCallback {
    final BaseFragmentActivity activity;

    BaseResultListener(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(HttpRequest req) {
        LogUtil.d("BaseFragmentActivity -> mResultListener onResult.");
        if (req.result != null) {
            activity.onLoadSuccess(req.result);
            // The data is marked valid only after onLoadSuccess returns.
            activity.dataValid = true;
            activity.hideErrorTips();
            activity.hideErrorLayout();
        } else {
            // A missing result is treated as an error with status 504 and the message "no result".
            activity.handleLoadError(new HttpError(504, "no result"));
        }
    }

    @Override
    public final void onFailure(HttpRequest req) {
        LogUtil.d("BaseFragmentActivity -> mResultListener onError.");
        activity.handleLoadError(req.error);
    }
}
