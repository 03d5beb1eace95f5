/*
 * Shows the third tab as a WsWebView page with a visible, clickable right-hand text button.
 * onCreateView inflates the layout once and binds the views. It sets the button text and listener,
 * detaches the view from any old parent, then loads the tab URL, or a non-blank URL passed to
 * fillContent. Tapping the button runs the page's rightBtnClick() script.
 */
package com.zalvazo.mall.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvazo.mall.R;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.base.BaseFragment;
import com.zalvazo.mall.ui.web.WsWebView;
import com.zalvazo.mall.util.StringUtils;

public class Tab3Fragment extends BaseFragment {

    WsWebView webView = null;
    TextView rightTv = null;

    public Tab3Fragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation happens only once; on later calls the view is reused, and initViews and
        // initEvents run again against it.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.activity_tab2_fgt, null);
        }
        initViews();
        initEvents();
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        fillContent();
        return view;
    }

    public void initViews() {
        webView = (WsWebView) findViewById(R.id.ws_webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        rightTv = (TextView) findViewById(R.id.right_tv);
        webView.setCurFragment(this);
        rightTv.setText("编辑");
        rightTv.setVisibility(View.VISIBLE);
        // initViews must run before initEvents, which sets its listener on the rightTv looked up
        // here.
        rightTv.setClickable(true);
    }

    public void initEvents() {
        rightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A javascript: URL runs the call inside the currently loaded page rather than
                // navigating away from it.
                webView.loadUrl("javascript:rightBtnClick()");
            }
        });
    }

    @Override
    public void fillContent() {
        fillContent(Net.getTab3Url());
    }

    @Override
    public void fillContent(String... params) {
        String url = Net.getTab3Url();
        if (params != null && params.length > 0) {
            if (StringUtils.isNotBlank(params[0]))
                url = params[0];
        }
        webView.loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


}
