/*
 * Routes the outcome of a BaseLoadingDialogFragment request. A non-null result goes to
 * onLoadSuccess and hides the error layout. A null result becomes an HttpError with code 504 and
 * "no result", while a failure passes on the request's own error; both cases then show the error
 * layout with the retry button and without the spinner.
 */
package com.gardevo.kuaikan.fragment.catalog;

import android.view.View;

import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.libs.http.HttpError;

final class LoadResultListener implements HttpRequest.ResponseCallback {

	final BaseLoadingDialogFragment owner;

	LoadResultListener(BaseLoadingDialogFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onSuccess(HttpRequest request) {
		if (request.result == null) {
			this.owner.onLoadError(new HttpError(504, "no result"));
			// hideErrorTips hides the error layout, and the following lines show it again with
			// only the retry button visible inside it.
			this.owner.hideErrorTips();
			this.owner.loadingView.setVisibility(View.GONE);
			this.owner.errorLayout.setVisibility(View.VISIBLE);
			this.owner.errorTips.setVisibility(View.VISIBLE);
		} else {
			this.owner.onLoadSuccess(request.result);
			this.owner.errorLayout.setVisibility(View.GONE);
			this.owner.hideErrorTips();
		}
	}

	@Override
	public final void onFailure(HttpRequest request) {
		this.owner.onLoadError(request.error);
		this.owner.hideErrorTips();
		this.owner.loadingView.setVisibility(View.GONE);
		this.owner.errorLayout.setVisibility(View.VISIBLE);
		this.owner.errorTips.setVisibility(View.VISIBLE);
	}
}
