/*
 * Adds two status bar styles on top of the base activity; the caller picks the one that suits the
 * running Android version.
 */
package com.zalvazo.mall.ui.base;

import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BaseUI extends BaseFragmentUI {

	/**
	 * 安卓5.0及以上：透明状态栏
	 */
	public void setStatusBarUpperAPI21() {
		Window window = getWindow();
		// The translucent flag is cleared and the system-bar-background flag is set so the window
		// draws the bar itself, which setStatusBarColor needs in order to take effect; the layout
		// flags let content extend under the bar.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.TRANSPARENT);
	}

	/**
	 * 安卓4.4：半透明状态栏
	 */
	public void setStatusBarUpperAPI19() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}
}
