/*
 * Builds the sheet in code: a dimmed full-screen layer with a white panel at the bottom that holds
 * one button per title and a cancel button last. Builder fills in the fields, and show adds the
 * fragment over the activity content. A tap on any button, or on the dimmed area when that is
 * allowed, removes the sheet once and tells the listener. The other buttons report their index
 * through onOtherButtonClick before onDismiss.
 */
package com.zalvazo.mall.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 从屏幕底部弹出的选项菜单：每个选项一个按钮，外加取消按钮
 */
public class ActionSheet extends Fragment implements View.OnClickListener {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	/**
	 * Id of the cancel button. The other buttons use their title index (0, 1, ...) as id, so -1
	 * cannot clash with them.
	 */
	private static final int CANCEL_ID = -1;

	String cancelButtonTitle;
	String[] otherButtonTitles = new String[0];
	boolean cancelableOnTouchOutside;
	ActionSheetListener listener;
	FragmentManager fragmentManager;
	boolean dismissed;

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(fragmentManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout background = new FrameLayout(context);
		// A semi-transparent black layer behind the panel.
		background.setBackgroundColor(0x88000000);
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelableOnTouchOutside) {
					dismiss(true);
				}
			}
		});
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		// The panel is clickable so taps on its empty space are consumed and do not reach the
		// background's outside-tap handler.
		panel.setClickable(true);
		for (int i = 0; i < otherButtonTitles.length; i++) {
			panel.addView(createButton(otherButtonTitles[i], i));
		}
		// The cancel button is added even when no cancel title was set.
		panel.addView(createButton(cancelButtonTitle, CANCEL_ID));
		background.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return background;
	}

	private Button createButton(String title, int id) {
		Button button = new Button(getActivity());
		button.setId(id);
		button.setText(title);
		button.setOnClickListener(this);
		return button;
	}

	@Override
	public void onClick(View v) {
		// For an option, the listener first gets the index and then onDismiss with isCancel false;
		// cancel skips the index call and dismisses with isCancel true.
		if (v.getId() != CANCEL_ID && listener != null) {
			listener.onOtherButtonClick(this, v.getId());
		}
		dismiss(v.getId() == CANCEL_ID);
	}

	private void dismiss(boolean isCancel) {
		// This guard stops repeated taps, or a tap outside after dismissal, from removing the
		// fragment again or calling onDismiss again.
		if (dismissed) {
			return;
		}
		dismissed = true;
		// commitAllowingStateLoss lets the removal happen even after the activity has saved its
		// state, though the change is then not kept in that saved state.
		fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
		if (listener != null) {
			listener.onDismiss(this, isCancel);
		}
	}

	public static class Builder {
		/**
		 * Each Builder wraps one sheet, and its setters fill that sheet's fields directly.
		 */
		private final ActionSheet sheet = new ActionSheet();

		Builder(FragmentManager fragmentManager) {
			sheet.fragmentManager = fragmentManager;
		}

		public Builder setCancelButtonTitle(String title) {
			sheet.cancelButtonTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			sheet.otherButtonTitles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			sheet.cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			sheet.listener = listener;
			return this;
		}

		public ActionSheet show() {
			// Adds the sheet over android.R.id.content, the activity's root content view, under
			// the tag "actionSheet".
			sheet.fragmentManager.beginTransaction().add(android.R.id.content, sheet, "actionSheet")
					.commitAllowingStateLoss();
			return sheet;
		}
	}
}
