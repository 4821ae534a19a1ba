/*
 * Holds one source's site name and chapter URL, read from JSON when given; a null json leaves both
 * null.
 */
package com.gardevo.kuaikan.model;

import org.json.JSONObject;

/**
 * 站点信息
 */
public final class SiteInfo {
	public String siteName;
	public String serialUrl;
	
	public SiteInfo(){
		
	}

	public SiteInfo(JSONObject json) {
		if (json != null) {
			this.siteName = json.optString("sitename");
			this.serialUrl = json.optString("serialurl");
		}
	}
}
