package com.zalvazo.mall.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zalvazo.mall.WsApplication;

/**
 * 微信登录结果：微信打开此界面，授权码交给等待中的登录回调
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WsApplication.getInstance().msgPayApi.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		WsApplication app = WsApplication.getInstance();
		if (app.loginCallback != null && resp instanceof SendAuth.Resp) {
			app.loginCallback.result(resp.errCode, ((SendAuth.Resp) resp).code);
			app.loginCallback = null;
		}
	}
}
