/*
 * Subclasses the Umeng WeChat callback activity, adding no behavior.
 */
package com.obrania.app.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{

}
