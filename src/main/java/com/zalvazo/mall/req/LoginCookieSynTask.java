/*
 * Background task that posts the stored uuid to the auto-login endpoint while the main UI's
 * progress dialog is shown. doInBackground sets type and msg directly from the reply, and
 * onPostExecute hides the dialog and toasts the message unless type is "1".
 */
package com.zalvazo.mall.req;

import com.alibaba.fastjson.JSONObject;
import com.zalvazo.mall.net.HttpPostClient;
import com.zalvazo.mall.net.MyAsyncTask;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.MainUI;
import com.zalvazo.mall.util.ToastUtil;

/**
 * 登陆后联网获取用户信息
 *
 */
public class LoginCookieSynTask extends MyAsyncTask<Void,Void,Void>{
	String uuid;

	public LoginCookieSynTask(String uuid) {
		this.uuid = uuid;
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
		if(!isOk()){
			ToastUtil.show(getMsg());
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		 String reqUrl = Net.getHost()+"/account/autologin.do";
		 JSONObject obj = HttpPostClient.sendReqJson(reqUrl,new String[]{"uuid"},uuid);
		 // A null reply leaves type null, so isOk fails and the fallback message is shown.
		 if(obj!=null){
			 super.type  = obj.getString("type");
			 super.msg   = obj.getString("msg");
			 if("1".equals(super.type)){
				obj.getJSONObject("data");
			 }
		}
		return null;
	}
	
}
