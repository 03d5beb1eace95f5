/*
 * Reuses the pay entry activity's intent handling and finish, but sends an auth response to the
 * waiting login callback instead of the pay one.
 */
package com.zalvazo.mall.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.zalvazo.mall.WsApplication;

/**
 * 微信登录结果：微信打开此界面，授权码交给等待中的登录回调
 */
public class WXEntryActivity extends WXPayEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		WsApplication app = WsApplication.getInstance();
		// Only a SendAuth response carries an auth code; any other response, and any response with
		// no waiting callback, is dropped.
		if (app.loginCallback != null && resp instanceof SendAuth.Resp) {
			app.loginCallback.result(resp.errCode, ((SendAuth.Resp) resp).code);
			// Cleared so a later response does not reach an old callback.
			app.loginCallback = null;
		}
	}
}
