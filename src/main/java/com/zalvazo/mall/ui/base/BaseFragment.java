/*
 * Base class for fragments: it creates an inflater on creation, leaves a view and a progress bar
 * for subclasses to assign, and maps page-load progress onto that bar.
 */
package com.zalvazo.mall.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

public abstract class BaseFragment extends Fragment {

	protected View view;
	protected LayoutInflater layoutInflater;
	protected ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutInflater = LayoutInflater.from(getActivity());
	}

	/**
	 * Only valid after a subclass has assigned view; until then view is null.
	 */
	public View findViewById(int id) {
		return view.findViewById(id);
	}

	/**
	 * 页面加载进度，同ChildUI
	 */
	public void updateProgress(int progress) {
		if (progressBar != null) {
			// Progress from 2 to 89 shows the bar and sets it, and anything above 99 hides it.
			// Other values (0, 1 and 90 to 99) only set the value and leave visibility as it was.
			// For example, 50 shows the bar at 50, 95 sets 95 without changing visibility, and 100
			// hides the bar.
			if (progress > 1 && progress < 90) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progress);
			} else if (progress > 99) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setProgress(progress);
			}
		}
	}

	public abstract void fillContent();

	public abstract void fillContent(String... params);
}
