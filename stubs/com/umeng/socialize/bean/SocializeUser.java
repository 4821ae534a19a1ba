/*
 * Stand-in for the Umeng social SDK's SocializeUser: the user that a user-info request returns;
 * mLoginAccount is the signed-in account.
 */
package com.umeng.socialize.bean;

public class SocializeUser {

	public SnsAccount mLoginAccount;
}
