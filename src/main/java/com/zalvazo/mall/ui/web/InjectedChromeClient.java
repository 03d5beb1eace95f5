/*
 * Chrome client that routes page prompt() calls to a JsCallJava object and injects that object's
 * preload script once per page load. Load progress goes to the attached fragment when one is set,
 * otherwise to a ChildUI host. For a ChildUI host, page titles are split into title and
 * right-button text.
 */
package com.zalvazo.mall.ui.web;

import android.util.Log;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zalvazo.mall.ui.ChildUI;
import com.zalvazo.mall.ui.base.BaseFragment;
import com.zalvazo.mall.util.TLog;

public class InjectedChromeClient extends WebChromeClient {
    private final String TAG = "InjectedChromeClient";
    /**
     * True once the preload script is in for the current load; cleared whenever progress is 25 or
     * below.
     */
    private boolean mIsInjectedJS;
    private JsCallJava mJsCallJava;
    private BaseFragment fragmentui;

    public InjectedChromeClient(String injectedName, Class injectedCls) {
        this(injectedName, injectedCls, null);
    }

    public InjectedChromeClient(JsCallJava jsCallJava) {
        mJsCallJava = jsCallJava;
    }

    public JsCallJava getJsCallBack() {
        return mJsCallJava;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        TLog.i("TITLE=" + title);
        if (view.getContext() instanceof ChildUI) {
            // The part after the last underscore becomes right-button text: "Cart_Edit" gives
            // "Cart" and "Edit", and "a_b_c" gives "a_b" and "c".
            if (title.contains("_")) {
                String titleText = title.substring(0, title.lastIndexOf("_"));
                String rightText = title.substring(title.lastIndexOf("_") + 1);
                ((ChildUI) view.getContext()).setTitle(titleText);
                ((ChildUI) view.getContext()).setRightText(rightText);
            } else {
                ((ChildUI) view.getContext()).setTitle(title);
                ((ChildUI) view.getContext()).setRightText("");
            }
        }
    }

    public InjectedChromeClient(String injectedName, Class injectedCls, BaseFragment fragmentui) {
        mJsCallJava = new JsCallJava(injectedName, injectedCls);
        this.fragmentui = fragmentui;
    }

    public void setFragmentUi(BaseFragment fragmentui) {
        this.fragmentui = fragmentui;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (fragmentui != null) {
            fragmentui.updateProgress(newProgress);
        } else if (view.getContext() instanceof ChildUI) {
            ((ChildUI) view.getContext()).updateProgress(newProgress);
        }

        // A new load starts at low progress, which clears the flag: progress 10 clears it, 40
        // injects, and 80 and 100 skip.
        if (newProgress <= 25) {
            mIsInjectedJS = false;
        } else if (!mIsInjectedJS) {
            // web页面刚开始加载时注入
            view.loadUrl(mJsCallJava.getPreloadInterfaceJS());
            mIsInjectedJS = true;
            Log.d(TAG, " inject js interface completely on progress " + newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Every prompt() is treated as a bridge call. Returning true suppresses the native prompt
        // dialog, and the Java result becomes prompt's return value.
        result.confirm(mJsCallJava.call(view, message));
        return true;
    }

}
