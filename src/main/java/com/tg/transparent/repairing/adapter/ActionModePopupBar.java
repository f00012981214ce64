/*
 * Shows a full-width popup at the bottom of the activity's window with a checked count and cancel,
 * select all, select none and delete buttons. The activity is both the window anchor and the
 * listener, so it must implement OnPopupModeActionListeners. Every dismissal, whether by the
 * cancel button, by dismiss() or otherwise, reaches doCancel through the dismiss listener.
 */
package com.tg.transparent.repairing.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.transparent.repairing.R;

/**
 * Bar at the bottom of the screen for the multi-select mode of a list. Its buttons call the
 * activity, which must implement OnPopupModeActionListeners; closing the bar calls doCancel.
 */
public class ActionModePopupBar implements View.OnClickListener {

	private Activity activity;
	private OnPopupModeActionListeners listener;
	private PopupWindow popupWindow;
	private TextView countText;

	public ActionModePopupBar(Activity activity) {
		this.activity = activity;
		// Throws ClassCastException if the activity does not implement the interface.
		this.listener = (OnPopupModeActionListeners) activity;
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_new_action_mode, null);
		countText = (TextView) contentView.findViewById(R.id.tv_nv_checked_count);
		contentView.findViewById(R.id.tv_nv_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.tv_nv_select_all).setOnClickListener(this);
		contentView.findViewById(R.id.tv_nv_select_none).setOnClickListener(this);
		contentView.findViewById(R.id.tv_nv_delete).setOnClickListener(this);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				listener.doCancel();
			}
		});
		// Fills the count text with 0 before the bar is first shown.
		changeChecked(0);
	}

	public void show() {
		// Anchored at the decor view, so the bar sits at the bottom edge of the whole window.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public void changeChecked(int selectedCount) {
		// nv_checked_count is a format string that takes the count.
		countText.setText(activity.getString(R.string.nv_checked_count, selectedCount));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_nv_cancel:
				// doCancel is not called here directly; the dismiss listener calls it.
				dismiss();
				break;
			case R.id.tv_nv_select_all:
				listener.doSelectAll();
				break;
			case R.id.tv_nv_select_none:
				listener.doSelectNone();
				break;
			case R.id.tv_nv_delete:
				listener.doDelete();
				break;
		}
	}

	public interface OnPopupModeActionListeners {
		void doCancel();

		void doDelete();

		void doSelectAll();

		void doSelectNone();
	}
}
