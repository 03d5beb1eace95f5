/*
 * Callback pair for reporting whether a payment succeeded or failed.
 */
package com.zalvazo.mall.pay;

public interface OnPayCallBack {
	/**支付成功**/
	public void success();
	/**支付失败**/
	public void fail();
}
