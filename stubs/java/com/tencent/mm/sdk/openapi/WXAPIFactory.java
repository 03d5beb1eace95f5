// Stand-in for WeChat SDK's factory. WeChat, a payment and sign-in service, can't be had here, so
// its API is a plain stand-in: it records registrations, and answers each request as WeChat does,
// by opening the app's entry activity (.wxapi.WXEntryActivity for sign-in, .wxapi.WXPayEntryActivity
// otherwise) with its answer: a payment is cancelled by the user (-2), a sign-in is refused (-4).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
	/** every app id registered with the stand-in, in order */
	public static final List<String> registeredAppIds = new ArrayList<String>();

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				registeredAppIds.add(id);
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				boolean auth = req instanceof SendAuth.Req;
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName()
						+ (auth ? ".wxapi.WXEntryActivity" : ".wxapi.WXPayEntryActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("_wxapi_command_type", req.getType());
				intent.putExtra("_wxapi_baseresp_errcode", auth ? -4 : -2);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent.getIntExtra("_wxapi_command_type", 0);
				BaseResp resp = type == 1 ? new SendAuth.Resp() : new BaseResp(type);
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
