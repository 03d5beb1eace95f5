/*
 * Shows an error screen whose text comes from the "errormsg" intent extra; initParams must run
 * before initViews, which reads that value.
 */
package com.zalvazo.mall.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.zalvazo.mall.R;
import com.zalvazo.mall.ui.base.BaseUI;
import com.zalvazo.mall.util.StringUtils;

public class ErrorUI extends BaseUI {

	TextView errorTv;
	String errorMsg = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_error);
		
		initParams();
		initViews();
	}

    public void initParams() {
    	errorMsg   = getIntent().getStringExtra("errormsg");
    }

	public void initViews() {

		errorTv = (TextView) findViewById(R.id.error_tv);

		// A null or blank message leaves the layout's own text in error_tv.
		if (StringUtils.isNotBlank(errorMsg)) {
			errorTv.setText(errorMsg);
		}
	}
}
