/*
 * Bottom-anchored confirmation popup that shows a styled message and calls
 * ConfirmCallback.onConfirm when ok is tapped. The constructor dims the host window to 0.4 alpha,
 * and the dismiss listener set in bindViews restores full alpha, so every way of closing the popup
 * undoes the dim. The context is cast to Activity for its window, so it must be one.
 */
package com.beltefen.adupsbrowser.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltefen.adupsbrowser.callback.ConfirmCallback;

import mobilebrowser.explore.web.R;

public class DeleteConfirmPopup extends PopupWindow implements View.OnClickListener {

	private Button cancelButton;
	private Button okButton;
	private TextView contentText;
	private Context context;
	private SpannableStringBuilder message;
	private ConfirmCallback callback;

	public DeleteConfirmPopup(Context context, SpannableStringBuilder message, ConfirmCallback callback ) {
		this.callback = callback;
		this.context = context;
		this.message = message;

		this.setFocusable(true);
		this.setTouchable(true);
		// The popup takes focus and touches, but a touch outside it does not dismiss it.
		this.setOutsideTouchable(false);

		// dim the activity window while the popup is shown
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = 0.4f;
		((Activity) context).getWindow().setAttributes(lp);

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pop_delete, null);
		this.setContentView(view);
		bindViews();
	}

	private void bindViews() {
		contentText = getContentView().findViewById(R.id.deleteContent_tv);
		okButton = getContentView().findViewById(R.id.ok_btn);
		cancelButton = getContentView().findViewById(R.id.cancel_btn);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		// The message keeps any spans the caller put on it, such as colors.
		contentText.setText(message);

		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
				lp.alpha = 1f;
				((Activity) context).getWindow().setAttributes(lp);
			}
		});
	}

	public void showAt(View anchor) {
		// Shown across the full width at the bottom of the anchor's window.
		this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				this.dismiss();
				break;
			case R.id.ok_btn:
				// The callback runs before dismissal, while the window is still dimmed.
				callback.onConfirm();
				this.dismiss();
				break;
		}
	}
}
