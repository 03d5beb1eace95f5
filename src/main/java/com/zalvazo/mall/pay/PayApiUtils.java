/*
 * Builds an Alipay order string from the given fields, runs the SDK pay call on a new thread, and
 * posts the result status back to the main thread for the page callback.
 */
package com.zalvazo.mall.pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.zalvazo.mall.ui.web.IWebCallback;
import com.zalvazo.mall.util.TLog;
import com.zalvazo.mall.util.TaskExecutor;

import java.util.Map;

/**
 * 支付宝支付
 */
public class PayApiUtils {

	/**
	 * 按参数生成订单，在后台调起支付宝，结果状态（resultStatus，9000为成功）在主线程交给callback
	 */
	public static void payByAlipay(final Activity activity, String orderNo, String fee, String title,
			String desc, String notifyurl, final IWebCallback callback) {
		// Fields are joined with & as key="value" pairs, for example
		// out_trade_no="A1"&subject="...".
		final String orderInfo = "out_trade_no=\"" + orderNo + "\"&subject=\"" + title + "\"&body=\"" + desc
				+ "\"&total_fee=\"" + fee + "\"&notify_url=\"" + notifyurl + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// payV2 waits until the payment flow ends, which is why it runs here on a worker
				// thread and not on the main thread.
				final Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				TLog.i("alipay: " + result);
				// The callback runs on the main thread.
				TaskExecutor.runTaskOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.callback(result.get("resultStatus"));
					}
				});
			}
		}).start();
	}
}
