/*
 * Works out the reader's ad settings from an online-parameter response and hands them to
 * ReadActivity.handleAdCommand. On success, string resources supply each id first, and any
 * non-empty JSON field with the same key replaces it. The sm ids are written straight onto the
 * activity, while the gdt ids stay local and are passed as arguments. On failure only the resource
 * gdt ids are used, with source 0. Either way handleAdCommand runs once per response, so the ad
 * step still runs when the request fails.
 */
package com.gardevo.kuaikan;

import com.gardevo.kuaikan.net.HttpRequest;

import org.json.JSONObject;

/**
 * 阅读器广告请求回调，<br />
 * 包括请求成功或失败，默认都通过。
 */
final class AdRequestCallback implements HttpRequest.ResponseCallback {
	
	/**
	 * The reader screen whose ad fields this callback reads and writes.
	 */
	final ReadActivity activity;
	
	AdRequestCallback(ReadActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onSuccess(HttpRequest request) {
		// Start from resource values; only a non-empty online value below replaces them.
		String gdtAppId        = activity.getString(R.string.gdt_app_id);
		String gdtBannerPosId  = activity.getString(R.string.gdt_banner_pos_id);
		
		// The sm fields are reset to the resource values on every success, so an online value from
		// an earlier response does not survive a response that lacks it.
		activity.smAppId = activity.getString(R.string.sm_app_id);
		activity.smCatalogPosId = activity.getString(R.string.sm_dir_lid);
		activity.smContentPosId = activity.getString(R.string.sm_content_lid);
		
		if (request.result != null) {
			try {
				// Any parse error jumps to the catch and keeps the values set before the failing
				// line.
				JSONObject json = new JSONObject(request.result.toString());
				String gdtAppIdOnline = json.optString("gdt_app_id");
				String gdtBannerPosIdOnline = json.optString("gdt_banner_pos_id");

				if (gdtAppIdOnline != null && gdtAppIdOnline.length() > 0) {
					gdtAppId = gdtAppIdOnline;
				}
				
				if (gdtBannerPosIdOnline != null && gdtBannerPosIdOnline.length() > 0) {
					gdtBannerPosId = gdtBannerPosIdOnline;
				}
				
				// A missing adType reads as 0. A parse failure leaves adType unchanged.
				activity.adType = json.optInt("adType");
				String smAppId = json.optString("sm_app_id");

				//尝试使用在线参数
				if (smAppId != null && smAppId.length() > 0) {
					activity.smAppId = smAppId;
				}
				
				//adType 为 0 或 1 时，用 sm_app_id（在线参数为空时用默认值）初始化 SDK
				if (activity.adType == 0 || activity.adType == 1) {
					com.snmi.sdk.a_2.a(activity, activity.smAppId);
				}
				
				String smDirLid = json.optString("sm_dir_lid");
				//尝试使用在线参数
				if (smDirLid != null && smDirLid.length() > 0) {
					activity.smCatalogPosId = smDirLid;
				}
				
				String smContentLid = json.optString("sm_content_lid");
				//尝试使用在线参数
				if (smContentLid != null && smContentLid.length() > 0) {
					activity.smContentPosId = smContentLid;
				}
				
			} catch (Exception e) {
				//do nothing.
			}
		}
		
		// Sits outside the try, so a null result or a parse error still reaches it with the
		// resource gdt ids.
		ReadActivity.handleAdCommand(activity, activity.adType, gdtAppId, gdtBannerPosId);
	}

	@Override
	public final void onFailure(HttpRequest request) {
		// Failure forces source 0 and leaves smAppId, smCatalogPosId and smContentPosId as they were.
		String gdtAppId        = activity.getString(R.string.gdt_app_id);
		String gdtBannerPosId  = activity.getString(R.string.gdt_banner_pos_id);
		//广点通
		ReadActivity.handleAdCommand(activity, 0, gdtAppId, gdtBannerPosId);
	}

}
