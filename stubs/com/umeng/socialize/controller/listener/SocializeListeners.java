/*
 * Stand-in for the Umeng social SDK's SocializeListeners: the listeners of a share, a sign-in and
 * a user-info request.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.SocializeUser;

public class SocializeListeners {

	public interface SnsPostListener {
		public void onStart();

		public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity);
	}

	public interface SocializeClientListener {
		public void onStart();

		public void onComplete(int status, SocializeEntity entity);
	}

	public interface FetchUserListener {
		public void onStart();

		public void onComplete(int stCode, SocializeUser user);
	}
}
