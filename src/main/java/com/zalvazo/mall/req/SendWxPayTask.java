/*
 * Requests a WeChat payment order from the server and hands it to the WeChat app. The constructor
 * prepares an empty PayReq and takes the shared pay API from the application. doInBackground posts
 * jsonparams to reqUrl and maps a successful reply's data into a WxPay. onPostExecute, on the UI
 * thread, fills the request from that object and sends it, or toasts the message instead. The
 * dialog opened in onPreExecute is closed in both cases.
 */
package com.zalvazo.mall.req;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalvazo.mall.WsApplication;
import com.zalvazo.mall.net.HttpPostClient;
import com.zalvazo.mall.net.MyAsyncTask;
import com.zalvazo.mall.pay.wxpay.WxPay;
import com.zalvazo.mall.ui.MainUI;
import com.zalvazo.mall.util.MD5;
import com.zalvazo.mall.util.TLog;
import com.zalvazo.mall.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 向微信平台发送订单
 */
public class SendWxPayTask extends MyAsyncTask<Void, Void, Void> {
	PayReq req;
	IWXAPI msgApi;
	WxPay wxpay;
	String reqUrl, jsonparams;

	public SendWxPayTask(String reqUrl, String jsonparams) {
		this.reqUrl = reqUrl;
		this.jsonparams = jsonparams;
		req = new PayReq();
		msgApi = WsApplication.getInstance().msgPayApi;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		MainUI.getInstance().showCustomDialog();
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		MainUI.getInstance().dismissCustomDialog();
		// wxpay is only assigned when type is "1" and data is present; a success reply without
		// data shows its message like a failure.
		if (isOk() && wxpay != null) {
			req.appId = "YOUR_WX_APP_ID";
			req.partnerId = "YOUR_WX_PARTNER_ID";
			req.prepayId = wxpay.prepayid;
			req.packageValue = "Sign=WXPay";
			req.nonceStr = wxpay.noncestr;
			req.timeStamp = wxpay.timestamp;

			TLog.i("编译参数：" + JSON.toJSONString(wxpay));
			List<KeyValue> signParams = new LinkedList<KeyValue>();
			signParams.add(new KeyValue("appid", req.appId));
			signParams.add(new KeyValue("noncestr", req.nonceStr));
			signParams.add(new KeyValue("package", req.packageValue));
			signParams.add(new KeyValue("partnerid", req.partnerId));
			signParams.add(new KeyValue("prepayid", req.prepayId));
			signParams.add(new KeyValue("timestamp", req.timeStamp));

			// The signature is used exactly as the server computed it in paySign, not generated on
			// the device.
			req.sign = wxpay.paySign;
			msgApi.registerApp("YOUR_WX_APP_ID");
			msgApi.sendReq(req);
		} else {
			ToastUtil.show(getMsg());
		}
	}

	private String genNonceStr() {
		Random random = new Random();
		// Hashes a random integer from 0 to 9999 with MD5, so there are at most 10000 distinct
		// results.
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
	}

	private long genTimeStamp() {
		// Whole seconds since the epoch; for example, 1500000000123 ms gives 1500000000.
		return System.currentTimeMillis() / 1000;
	}

	@Override
	protected Void doInBackground(Void... params) {
		JSONObject obj = HttpPostClient.sendReqJson(reqUrl,
				new String[] { "jsonparams" }, jsonparams);
		if (obj != null) {
			super.type = obj.getString("type");
			super.msg = obj.getString("msg");
			if ("1".equals(super.type)) {
				JSONObject data = obj.getJSONObject("data");
				if (data != null) {
					// fastjson maps the data fields onto WxPay by name, and any field missing from
					// the reply stays null.
					wxpay = JSON.toJavaObject(data, WxPay.class);
				}
			}
		}
		return null;
	}

}
