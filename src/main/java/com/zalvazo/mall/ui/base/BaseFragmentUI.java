/*
 * Base activity that registers itself with the application's activity list for its whole lifetime,
 * and offers a loading dialog created on first use and short toasts.
 */
package com.zalvazo.mall.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.zalvazo.mall.WsApplication;

public class BaseFragmentUI extends FragmentActivity {

	ProgressDialog customDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering lets WsApplication.finishAll close this activity on logout.
		WsApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		WsApplication.getInstance().removeActivity(this);
		// The dialog is dismissed before the window goes away, so a dialog still showing does not
		// outlive the activity.
		dismissCustomDialog();
		super.onDestroy();
	}

	/**
	 * 显示加载对话框
	 */
	public void showCustomDialog() {
		// Each activity has one dialog, created on first use and reused afterwards.
		if (customDialog == null) {
			customDialog = new ProgressDialog(this);
			customDialog.setMessage("加载中...");
		}
		customDialog.show();
	}

	public void dismissCustomDialog() {
		if (customDialog != null) {
			customDialog.dismiss();
		}
	}

	public void showToastMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
