package com.gardevo.kuaikan;

import com.gardevo.kuaikan.net.HttpRequest;
import com.gardevo.libs.util.LogUtil;

/**
 * 书籍更新请求回调，成功或失败都交给 onUpdateResult 处理
 */
final class BookUpdateCallback implements HttpRequest.ResponseCallback {
	
	final BookUpdateService service;
	
	BookUpdateCallback(BookUpdateService service) {
		this.service = service;
	}

	@Override
	public final void onSuccess(HttpRequest request) {
        try {
        	// Exceptions are swallowed so this callback never throws back into the request.
        	service.onUpdateResult(request);
        } catch (Exception e) {
            //do nothing.
        }
	}

	@Override
	public final void onFailure(HttpRequest request) {
		// Both outcomes reach onUpdateResult with the same request. Only failure logs the error
		// message first.
		LogUtil.d(request.error.getErrorMsg());
        try {
        	service.onUpdateResult(request);
        } catch (Exception e) {
            //do nothing.
        }
	}

}
