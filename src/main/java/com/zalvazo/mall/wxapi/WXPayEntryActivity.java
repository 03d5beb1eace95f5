/*
 * WeChat opens this activity with a response intent. onCreate hands the intent to the shared API,
 * which passes its content to onReq or onResp, and the screen then closes at once without showing
 * any UI.
 */
package com.zalvazo.mall.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.zalvazo.mall.WsApplication;

/**
 * 微信支付结果：微信打开此界面，结果交给等待中的支付回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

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
		if (app.payCallback != null) {
			// Passes the response type, and the error code as a string; for example errCode 0
			// becomes "0".
			app.payCallback.result(resp.getType(), String.valueOf(resp.errCode));
			// Cleared after delivery, so only the request that set the callback gets a result.
			app.payCallback = null;
		}
	}
}
