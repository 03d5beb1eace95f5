/*
 * A plain holder for the WeChat order fields the server returns; it has no logic.
 */
package com.zalvazo.mall.pay.wxpay;

/**
 * 服务端微信下单返回的数据
 */
public class WxPay {
	public String prepayid;
	public String noncestr;
	public String timestamp;
	public String paySign;
}
