/*
 * Maps integer request codes to endpoint URLs. Codes 100 and 101 use the user host, codes 30 to 33
 * use the push host, code 6 uses a fixed address, and code 2 uses the config's classify URL. Every
 * other code uses the bookshelf host plus a path. Codes 101 and 33 append the URL-encoded device
 * id. Many paths end with an open parameter such as "resourceid=", so callers must append its
 * value.
 */
package com.gardevo.kuaikan.util;

import android.net.Uri;

import com.gardevo.kuaikan.util2.DeviceIdUtil;
import com.gardevo.libs.util.LogUtil;

public final class UrlBuilder {

	/**
	 * An unknown code leaves the path empty, so the result is the bare bookshelf host, not an
	 * empty string; for example, 8 returns just the host.
	 */
	public final static String buildUrl(int urlType) {
		String url = "";

		if (urlType == 100) {
			url = OnlineConfig.getInstance().getUserHost()
					+ "/ajax?n=update_user_bookshelf";
		} else if (urlType == 101) {
			url = OnlineConfig.getInstance().getUserHost()
					+ "/ajax?m=list_user_bookshelf&user_type=2&device_id="
					+ Uri.encode(DeviceIdUtil.getDid());
		} else if (urlType == 6) {
			url = "http://bookshelf.html5.qq.com/ajax?m=list_book&start=1&hotwords=1&count=10&resourcename=";
		} else if (urlType == 30) {
			url = OnlineConfig.getInstance().getPushHost() + "/ajax?m=list_bangdan";
		} else if (urlType == 31) {
			url = OnlineConfig.getInstance().getPushHost() + "/ajax?m=list_bangdan_detail&name=";
		} else if (urlType == 32) {
			url = OnlineConfig.getInstance().getPushHost() + "/ajax?m=get_recommend_book&resourcename=";
		} else if (urlType == 33) {
			url = OnlineConfig.getInstance().getPushHost() + "/ajax?m=guess_you_like&user_type=2&device_id=" + Uri.encode(DeviceIdUtil.getDid());
		} else {
			String path = "";

			switch (urlType) {
			case 0:
				path = "/ajax?m=list_book&groupid=3";
				break;

			case 1:
				path = "/ajax?m=list_book&groupid=6";
				break;

			case 3:
				path = "/ajax?m=list_book&groupid=9";
				break;

			case 4:
				path = "/ajax?m=list_book&groupid=3&resourcename=";
				break;

			case 5:
				path = "/ajax?m=list_hotword";
				break;

			case 2: // 分类列表接口
				// Returns early, so the log line below is skipped for this code.
				return OnlineConfig.getInstance().getClassifyUrl();
				
			case 15:
				path = "/ajax?m=show_bookdetail&encrypt=1&readSerialid=1";
				break;

			case 21:
				path = "/ajax?m=list_detail_source";
				break;

			case 20:
				path = "/ajax?m=list_charpter";
				break;

			case 10:
				path = "/ajax?m=show_bookcatalog&resourceid=";
				break;

			case 7:
				path = "/ajax?m=list_book&groupid=";
				break;

			case 11: // 作者的书
				path = "/ajax?m=list_book&author=";
				break;

			default:
				break;
			}
			
			url = OnlineConfig.getInstance().getBookshelfHost() + path;
			
			LogUtil.d("HttpConst -> getFragmentUrl url : " + url);
		}

		return url;
	}
}
