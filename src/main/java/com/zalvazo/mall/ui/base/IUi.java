/*
 * Two setup steps a screen implements: building its views and attaching its event handlers.
 */
package com.zalvazo.mall.ui.base;

public interface IUi {
	void initViews();

	void initEvents();
}
