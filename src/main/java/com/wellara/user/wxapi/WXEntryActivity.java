/*
 * Receives WeChat callback intents, inheriting all handling from WXCallbackActivity.
 */
package com.wellara.user.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
