/*
 * Static actions for web content, each taking the WebView it acts through as the first argument.
 * They cover messages and dialogs, closing or opening screens, the app's pay and login flows,
 * Alipay, sharing, dialing, key-value storage and photo picking, plus several echo methods that
 * return their input. Results go back by return value or through a JsCallback. In wxlogin they go
 * back by naming a page function that WsWebView.callFunction invokes. Most JsCallback replies are
 * posted to the UI thread through TaskExecutor, and several actions first check what kind of
 * screen the WebView's context is.
 */
package com.zalvazo.mall.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zalvazo.mall.WsApplication;
import com.zalvazo.mall.pay.PayApiUtils;
import com.zalvazo.mall.ui.ChildUI;
import com.zalvazo.mall.ui.MainUI;
import com.zalvazo.mall.ui.base.BaseFragmentUI;
import com.zalvazo.mall.ui.base.BaseUI;
import com.zalvazo.mall.ui.base.ILoginCallback;
import com.zalvazo.mall.ui.base.IPayCallback;
import com.zalvazo.mall.ui.widget.ActionSheet;
import com.zalvazo.mall.util.DeviceUtils;
import com.zalvazo.mall.util.PhotoUtils;
import com.zalvazo.mall.util.ShareSdkUtil;
import com.zalvazo.mall.util.SharedPreferencesUtil;
import com.zalvazo.mall.util.StringUtils;
import com.zalvazo.mall.util.TLog;
import com.zalvazo.mall.util.TaskExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JSBrideScope {

    /**
     * Written by close and closeAndRefresh with the WebView they were given; shared by every
     * caller because it is static.
     */
    private static WebView webView;

    public static void toast(WebView webView, String message) {
        Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void alertMsg(WebView webView, String message) {
        Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void close(WebView webView) {
        JSBrideScope.webView = webView;
        // Only a ChildUI host is finished; in any other context the call does nothing.
        if (webView.getContext() instanceof ChildUI) {
            ((ChildUI) webView.getContext()).finish();
        }
    }

    public static void closeAndRefresh(WebView webView) {
        JSBrideScope.webView = webView;
        if (webView.getContext() instanceof ChildUI) {
            ChildUI activity = (ChildUI) webView.getContext();
            Intent data = new Intent();
            // The screen that started this ChildUI for a result receives RESULT_OK with the extra
            // "refresh" set to 1.
            data.putExtra("refresh", 1);
            activity.setResult(Activity.RESULT_OK,
                    data);
            activity.finish();
        }
    }

    /**
     * Toasts the host's class name, then passes the same name to jsCallback on the UI thread; with
     * a null callback only the toast appears.
     */
    public static void getCurUi(final WebView webView, final JsCallback jsCallback) {
        Toast.makeText(webView.getContext(), webView.getContext().getClass().getName(),
                Toast.LENGTH_SHORT).show();
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsCallback != null) {
                    try {
                        jsCallback.apply(webView.getContext().getClass().getName());
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Hands the JSON order to WsApplication.sendWxpay and forwards its result pair (cmd, code) to
     * jsCallback on the UI thread.
     */
    public static void wxpay(WebView webView, JSONObject jsonparams, final JsCallback jsCallback) {
        WsApplication.getInstance().sendWxpay(jsonparams, new IPayCallback() {
            @Override
            public void result(final int cmd, final String code) {
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (jsCallback != null) {
                            try {
                                jsCallback.apply(cmd, code);
                            } catch (JsCallback.JsCallbackException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        });
    }

    public static void logout(WebView webView) {
        // Stored preferences are cleared first, then the app is sent to login.
        SharedPreferencesUtil.clearSharedPreferences(webView.getContext());
        WsApplication.getInstance().toLogin(true);
    }

    /**
     * Opens a ChildUI, passing url and params as extras under those same names.
     */
    public static void startNewPage(WebView webView, String url, String params) {
        Intent intent = new Intent(webView.getContext(), ChildUI.class);
        intent.putExtra("url", url);
        intent.putExtra("params", params);
        webView.getContext().startActivity(intent);
    }

    /**
     * BaseFragmentUI is checked before BaseUI; a context of neither type gets no dialog.
     */
    private static void showCustomDialog(WebView webView) {
        Context ctx = webView.getContext();
        if (ctx instanceof BaseFragmentUI) {
            BaseFragmentUI main = (BaseFragmentUI) ctx;
            if (main != null) {
                main.showCustomDialog();
            }
        } else if (ctx instanceof BaseUI) {
            BaseUI main = (BaseUI) ctx;
            if (main != null) {
                main.showCustomDialog();
            }

        }
    }

    /**
     * Uses the same type order as showCustomDialog, so the dialog one shows is the one the other
     * dismisses.
     */
    private static void hideCustomDialog(WebView webView) {
        Context ctx = webView.getContext();
        if (ctx instanceof BaseFragmentUI) {
            BaseFragmentUI main = (BaseFragmentUI) ctx;
            if (main != null) {
                main.dismissCustomDialog();
            }
        } else if (ctx instanceof BaseUI) {
            BaseUI main = (BaseUI) ctx;
            if (main != null) {
                main.dismissCustomDialog();
            }
        }
    }

    /**
     * jsCallback here names a page function, not a JsCallback. It is called with cmd as a string,
     * then code and the device id, so cmd 0 becomes "0". The WebView must be a WsWebView, or the
     * cast fails.
     */
    public static void wxlogin(final WebView webView, final String jsCallback) {
        showCustomDialog(webView);
        WsApplication.getInstance().toWxLogin(new ILoginCallback() {
            @Override
            public void result(final int cmd, final String code) {
                TLog.i("cmd:" + cmd + ",code:" + code);
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The progress dialog is dismissed on the UI thread before the page
                        // function runs.
                        hideCustomDialog(webView);
                        TLog.i("code:" + code);
                        String deviceid = DeviceUtils.getDeviceId();
                        ((WsWebView) webView).callFunction(jsCallback, String.valueOf(cmd), code, deviceid);
                    }
                });
            }
        });
    }

    /**
     * Makes the same ShareSdkUtil share call as shareSdk.
     */
    public static void diallPhone(WebView webView, String title, String description, String url, String shareImg, JsCallback sharecallback) {
        TLog.i("分享!");
        ShareSdkUtil.showShare(webView.getContext(), title, description, url, shareImg, sharecallback);
    }

    public static void dialPhone(WebView webView, String phoneNum) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
        // "123" becomes the URI tel:123.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        webView.getContext().startActivity(intent);
    }

    /**
     * Shows the share panel with the given title, description, link and image, and hands
     * sharecallback to ShareSdkUtil.
     */
    public static void shareSdk(WebView webView, String title, String description, String url, String shareImg, JsCallback sharecallback) {
        TLog.i("分享!");
        ShareSdkUtil.showShare(webView.getContext(), title, description, url, shareImg, sharecallback);
    }

    public static void alipay(final WebView webview, final String orderNo, final String fee, final String title, final String desc, final String notifyurl, final JsCallback callfn) {

        // desc is not among the checked fields. If any of the other four is blank, callfn receives
        // "-1" and an error message, and no payment starts.
        if (StringUtils.hasBlank(orderNo, fee, title, notifyurl)) {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callfn != null) {
                        try {
                            callfn.apply("-1", "参数为空");
                        } catch (JsCallback.JsCallbackException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } else {
            TaskExecutor.runTaskOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The payment runs on the UI thread with MainUI's instance as host, whatever
                    // screen the WebView belongs to.
                    PayApiUtils.payByAlipay(MainUI.getInstance(), orderNo, fee, title,
                            desc, notifyurl, new IWebCallback() {
                                @Override
                                public void callback(final Object... obj) {
                                    // When results arrive, only the first is sent back, as a
                                    // string; with none, callfn is called with no arguments.
                                    if (obj != null && obj.length > 0) {
                                        if (callfn != null) {
                                            try {
                                                callfn.apply(obj[0].toString());
                                            } catch (JsCallback.JsCallbackException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else {
                                        if (callfn != null) {
                                            try {
                                                callfn.apply();
                                            } catch (JsCallback.JsCallbackException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                            });
                }
            });
        }

    }

    public static void getDevInfo(WebView webView, final JsCallback jsCallback) {
        // The callback is scheduled with a delay of 10 through TaskExecutor and receives the
        // device id followed by "2"; jsCallback must not be null.
        TaskExecutor.scheduleTaskOnUiThread(10, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.apply(DeviceUtils.getDeviceId(), "2");
                } catch (JsCallback.JsCallbackException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    public static void toMain(WebView webView) {
        WsApplication.getInstance().toMain();
    }

    /**
     * isShowLong is passed straight through as the Toast duration, so Toast.LENGTH_SHORT (0) and
     * Toast.LENGTH_LONG (1) are the meaningful values.
     */
    public static void toast(WebView webView, String message, int isShowLong) {
        Toast.makeText(webView.getContext(), message,
                isShowLong).show();
    }

    /**
     * timeStamp must be in epoch milliseconds; the alert shows the difference to now, so a stamp
     * taken 250 ms earlier shows "250".
     */
    public static void testLossTime(WebView webView, long timeStamp) {
        alert(webView, String.valueOf(System.currentTimeMillis() - timeStamp));
    }

    /**
     * Shows a modal dialog that closes only through its OK button, because it is not cancelable.
     */
    public static void alert(WebView webView, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(webView.getContext());
        builder.setTitle("what app");
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    public static void alert(WebView webView, int msg) {
        alert(webView, String.valueOf(msg));
    }

    public static void alert(WebView webView, boolean msg) {
        alert(webView, String.valueOf(msg));
    }

    /**
     * Returns the SIM subscriber ID from TelephonyManager, which Android grants only with
     * phone-state permission.
     */
    public static String getIMSI(WebView webView) {
        TelephonyManager telephonyManager = (TelephonyManager) webView.getContext().getSystemService(
                Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    public static int getOsSdk(WebView webView) {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Stores the pair through SharedPreferencesUtil and always returns 0.
     */
    public static int setKeyValue(WebView webView, String key, String val) {
        SharedPreferencesUtil.putString(key, val);
        return 0;
    }

    /**
     * Overwrites the single preference "WHITEURL_LIST_JSON" with val and always returns 0.
     */
    public static int setWhiteList(WebView webView, String val) {
        SharedPreferencesUtil.putString("WHITEURL_LIST_JSON", val);
        return 0;
    }

    /**
     * Reads the key on the UI thread and passes its value to jsCallback, or "" when the key is
     * absent.
     */
    public static void getValueByKey(WebView webView, final String key, final JsCallback jsCallback) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String value = SharedPreferencesUtil.getString(key, "");
                    jsCallback.apply(value);
                } catch (JsCallback.JsCallbackException je) {
                    je.printStackTrace();
                }
            }
        });

    }

    /**
     * Finishes the host activity rather than stepping back in web history.
     */
    public static void goBack(WebView view) {
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).finish();
        }
    }

    /**
     * Steps back in the WebView's own history; with no history to go back to, the call does
     * nothing.
     */
    public static void back(WebView webView) {
        TLog.i("webview goback!:" + webView.canGoBack());
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Returns "key: value" for only the first key the iterator yields, so {"a":1} gives "a: 1"; an
     * empty object yields null.
     */
    public static String passJson2Java(WebView view, JSONObject jo) {
        String res = null;
        for (Iterator iterator = jo.keySet().iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();
            res = key + ": " + jo.getString(key);
            break;
        }

        return res;
    }

    public static JSONObject retBackPassJson(WebView view, JSONObject jo) {
        return jo;
    }

    /**
     * The int and String overloads each return their argument unchanged.
     */
    public static int overloadMethod(WebView view, int val) {
        return val;
    }

    public static String overloadMethod(WebView view, String val) {
        return val;
    }

    /**
     * Plain holder with public fields, returned in a list by retJavaObject.
     */
    public static class RetJavaObj {
        public int intField;
        public String strField;
        public boolean boolField;
    }

    /**
     * Always returns a one-element list holding a RetJavaObj with 1, "mine str" and true.
     */
    public static List<RetJavaObj> retJavaObject(WebView view) {
        RetJavaObj obj = new RetJavaObj();
        obj.intField = 1;
        obj.strField = "mine str";
        obj.boolField = true;
        List<RetJavaObj> rets = new ArrayList<RetJavaObj>();
        rets.add(obj);
        return rets;
    }

    public static void delayJsCallBack(WebView view, int ms, final String backMsg, final JsCallback jsCallback) {
        // The delay passed to the scheduler is ms * 1000, so an ms of 3 schedules the callback at
        // 3000.
        TaskExecutor.scheduleTaskOnUiThread(ms * 1000, new Runnable() {
            @Override
            public void run() {
                try {
                    jsCallback.apply(backMsg);
                } catch (JsCallback.JsCallbackException je) {
                    je.printStackTrace();
                }
            }
        });
    }

    /**
     * Saves the upload URL, params and callback name in WsApplication's static fields, then shows
     * the picker. The context must be a BaseFragmentUI, or the cast throws.
     */
    public static void pickPhoto(WebView webView, String url, String param, String fn) {
        WsApplication.uploadFileUrl = url;
        WsApplication.uploadParams = param;
        WsApplication.uploadCallback = fn;
        uploadImg((BaseFragmentUI) webView.getContext());
    }

    private static void uploadImg(final BaseFragmentUI activity) {

        // The sheet has a cancel button and one other button. A tap on any other button opens
        // photo selection, and dismissing the sheet does nothing.
        ActionSheet.createBuilder(activity, activity.getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("从相册选择")
                .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                PhotoUtils.selectPhoto(activity);
            }
        }).show();
    }

    public static long passLongType(WebView view, long i) {
        return i;
    }

}
