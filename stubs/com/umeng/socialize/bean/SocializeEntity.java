/*
 * Stand-in for the Umeng social SDK's SocializeEntity: the share/sign-in session handed to the
 * app's listeners; the app reads nothing from it.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
