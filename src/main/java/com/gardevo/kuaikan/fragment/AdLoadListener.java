/*
 * Picks the ad app id and native position id for the bookshelf's native ad and hands them to the
 * fragment's addNativeAd. A successful response is parsed as JSON, and each of its two keys
 * overrides the built-in string resource only when present and non-empty. A null result, a body
 * that fails to parse and a failed request all fall back to the resources, so addNativeAd is
 * called exactly once whatever the outcome.
 */
package com.gardevo.kuaikan.fragment;

import android.view.LayoutInflater;

import com.gardevo.kuaikan.R;
import com.gardevo.kuaikan.net.HttpRequest;

import org.json.JSONObject;

final class AdLoadListener implements HttpRequest.ResponseCallback {

	private final LayoutInflater inflater;

	final BookShelfFragment fragment;

	AdLoadListener(BookShelfFragment fragment, LayoutInflater inflater) {
		this.fragment = fragment;
		this.inflater = inflater;
	}

	@Override
	public final void onSuccess(HttpRequest request) {
		// The resource ids are read first so the null-result branch can pass them on directly.
		String adAppId = this.fragment.getString(R.string.gdt_app_id);
		String adPosId = this.fragment.getString(R.string.gdt_native_pos_id);
		if (request.result == null) {
			this.fragment.addNativeAd(this.inflater, adAppId,adPosId);
			return;
		}
		try {
			String responseBody = request.result.toString();
			JSONObject jsonObject = new JSONObject(responseBody);
			adAppId = jsonObject.optString("gdt_app_id");
			// optString returns an empty string for a missing key, so the length check is what
			// selects the resource fallback.
			if (adAppId == null || adAppId.length() <= 0) {
				adAppId = this.fragment.getString(R.string.gdt_app_id);
			}

			adPosId = jsonObject.optString("gdt_native_pos_id");
			if (adPosId == null || adPosId.length() <= 0) {
				adPosId = this.fragment.getString(R.string.gdt_native_pos_id);
			}
		} catch (Exception e) {
			// A body that is not valid JSON ends up here, and both ids then come from the
			// resources together.
			adAppId = fragment.getString(R.string.gdt_app_id);
			adPosId = fragment.getString(R.string.gdt_native_pos_id);
		}
		this.fragment.addNativeAd(this.inflater, adAppId,
				adPosId);
	}

	@Override
	public final void onFailure(HttpRequest request) {
		String adAppId = fragment.getString(R.string.gdt_app_id);
		String adPosId = fragment.getString(R.string.gdt_native_pos_id);
		fragment.addNativeAd(this.inflater, adAppId, adPosId);
	}
}
