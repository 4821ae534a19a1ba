/*
 * Empty subclass that takes all its behavior from the Umeng social library's WXCallbackActivity.
 */
package com.gardevo.kuaikan.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
