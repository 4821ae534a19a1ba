/*
 * Stand-in for the AdsMogo SDK's InformationFlow: one ad of the flow, with the flow's ad count, the
 * ad id, its click (download) url and its content (a JSON text with the app's details).
 */
package com.adsmogo.informationflow;

public class InformationFlow {

	private final int adCount;
	private final String adid;
	private final String clickurl;
	private final String content;

	InformationFlow(int adCount, String adid, String clickurl, String content) {
		this.adCount = adCount;
		this.adid = adid;
		this.clickurl = clickurl;
		this.content = content;
	}

	public int getAd_count() {
		return adCount;
	}

	public String getAdid() {
		return adid;
	}

	public String getClickurl() {
		return clickurl;
	}

	public String getContent() {
		return content;
	}
}
