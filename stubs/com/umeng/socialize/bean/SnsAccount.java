/*
 * Stand-in for the Umeng social SDK's SnsAccount: the signed-in account on a social platform, as
 * the app's Weibo user-info listener reads it.
 */
package com.umeng.socialize.bean;

public class SnsAccount {

	private final String usid;
	private final String userName;
	private final String accountIconUrl;
	private final String profileUrl;

	public SnsAccount(String usid, String userName, String accountIconUrl, String profileUrl) {
		this.usid = usid;
		this.userName = userName;
		this.accountIconUrl = accountIconUrl;
		this.profileUrl = profileUrl;
	}

	public String getUsid() {
		return usid;
	}

	public String getUserName() {
		return userName;
	}

	public String getAccountIconUrl() {
		return accountIconUrl;
	}

	public String getProfileUrl() {
		return profileUrl;
	}
}
