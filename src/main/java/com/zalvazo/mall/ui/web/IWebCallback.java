/*
 * Receives any number of result values, as the Alipay flow passes them.
 */
package com.zalvazo.mall.ui.web;

public interface IWebCallback {
    public void callback(Object... obj);

}
