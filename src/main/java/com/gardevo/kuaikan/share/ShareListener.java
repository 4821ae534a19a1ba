/*
 * Post-share listener that only logs the start and end of a share; the platform, status code and
 * entity are ignored, so failure and success are logged alike.
 */
package com.gardevo.kuaikan.share;

import com.gardevo.libs.util.LogUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareListener implements SocializeListeners.SnsPostListener {

	@Override
	public final void onStart() {
		LogUtil.d("ShareLoginManager -> postShare -> onStart.");
	}

	@Override
	public final void onComplete(SHARE_MEDIA platform, int stCode,
			SocializeEntity entity) {
		LogUtil.d("ShareLoginManager -> postShare -> onComplete.");
	}
	
}
