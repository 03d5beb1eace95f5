/*
 * Holds the single application object, which other classes reach through the static getInstance,
 * and the state the rest of the app shares: the WeChat API handle, pending WeChat pay and login
 * callbacks, static upload settings and a list of open activities. onCreate sets the instance
 * before anything else can call getInstance, and it installs a crash handler that saves the stack
 * trace to preferences. The WeChat flows take two steps: sendWxpay or toWxLogin stores a callback,
 * and later the WeChat entry activities hand the result to that field and clear it.
 */
package com.zalvazo.mall;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.req.SendWxPayTask;
import com.zalvazo.mall.ui.LoginUI;
import com.zalvazo.mall.ui.MainUI;
import com.zalvazo.mall.ui.base.ILoginCallback;
import com.zalvazo.mall.ui.base.IPayCallback;
import com.zalvazo.mall.util.SharedPreferencesUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WsApplication extends Application {

	/**
	 * Set in onCreate; it is null until the application object has been created.
	 */
	private static WsApplication instance;

	/** 图片上传地址、参数和页面回调函数，由页面的pickPhoto设置 */
	public static String uploadFileUrl;
	public static String uploadParams;
	public static String uploadCallback;
	public static String cameraPath;

	/** 微信接口 */
	public IWXAPI msgPayApi;
	/** 等待微信支付、登录结果的回调 */
	public IPayCallback payCallback;
	public ILoginCallback loginCallback;

	/**
	 * Filled by BaseFragmentUI.onCreate and emptied by its onDestroy, so only activities that
	 * extend that class are tracked.
	 */
	private final List<Activity> activities = new LinkedList<Activity>();

	public static WsApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		msgPayApi = WXAPIFactory.createWXAPI(this, null);
		msgPayApi.registerApp("YOUR_WX_APP_ID");

		// 崩溃时保存错误日志，下次启动时上传
		final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				StringWriter writer = new StringWriter();
				ex.printStackTrace(new PrintWriter(writer));
				SharedPreferencesUtil.putString("CRASH_LOG_CONTENT", writer.toString());
				if (defaultHandler != null) {
					defaultHandler.uncaughtException(thread, ex);
				}
			}
		});
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void finishAll() {
		// Iterates over a copy because finish can lead to onDestroy calling removeActivity, which
		// would change the list during the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
	}

	/**
	 * @param isLogout 退出登录时先关闭所有界面
	 */
	public void toLogin(boolean isLogout) {
		if (isLogout) {
			finishAll();
		}
		Intent intent = new Intent(this, LoginUI.class);
		// NEW_TASK is needed because the Intent is started from the application context, not from
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void toMain() {
		Intent intent = new Intent(this, MainUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * 微信支付：服务端下单后调起微信，结果由WXPayEntryActivity交给callback
	 */
	public void sendWxpay(JSONObject jsonparams, IPayCallback callback) {
		// Only one pay callback is kept, so a second call made before the result arrives replaces
		// the first.
		payCallback = callback;
		new SendWxPayTask(Net.getHost() + "/pay/wxpay.do", jsonparams.toJSONString()).execute();
	}

	/**
	 * 微信登录：授权结果由WXEntryActivity交给callback
	 */
	public void toWxLogin(ILoginCallback callback) {
		// Follows the same single-slot rule as payCallback; WXEntryActivity clears the field after
		// it delivers the code.
		loginCallback = callback;
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "zalvazo_mall";
		msgPayApi.sendReq(req);
	}
}
