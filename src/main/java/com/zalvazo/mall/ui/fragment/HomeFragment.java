/*
 * Shows the first tab as a WsWebView page with a search button. onCreateView inflates the layout
 * once into the inherited view field. It then binds the widgets, wires the button, detaches the
 * view from any old parent and loads the page. The button runs the page's own search() script.
 */
package com.zalvazo.mall.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalvazo.mall.R;
import com.zalvazo.mall.net.Net;
import com.zalvazo.mall.ui.base.BaseFragment;
import com.zalvazo.mall.ui.web.WsWebView;
import com.zalvazo.mall.util.StringUtils;

public class HomeFragment extends BaseFragment {

    WsWebView webView = null;
    ImageView searchBtn = null;

    public HomeFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only on the first call; later calls reuse the same view tree and
        // look its widgets up again.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.activity_tab1_fgt, null);
        }
        initViews();
        initEvents();
        // A reused view may still be attached to the previous container, and Android throws when a
        // view that has a parent is added elsewhere, so it is detached first.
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
        webView.setCurFragment(this);
        searchBtn = (ImageView) findViewById(R.id.search_btn);
    }

    public void initEvents() {
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:search();");
            }
        });
    }

    @Override
    public void fillContent() {
        fillContent(Net.getTab1Url());
    }

    @Override
    public void fillContent(String... params) {
        String url = Net.getTab1Url();
        // Only a non-blank first argument replaces the default, so fillContent("  ") still loads
        // the tab URL.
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
