/*
 * Bottom popup that asks whether to delete the selected downloads, with a check row that chooses
 * whether the files go too. The message gives how many items are selected, or uses a separate
 * string when every item is selected. Ok passes the check state to ToggleCallback.onToggle and
 * closes; cancel only closes. The host Activity window is dimmed to 0.4 alpha on creation, and the
 * dismiss listener restores it.
 */
package com.beltefen.adupsbrowser.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltefen.adupsbrowser.callback.ToggleCallback;

import mobilebrowser.explore.web.R;

public class DownloadDeletePopup extends PopupWindow implements View.OnClickListener {

	private Button cancelButton;
	private Button okButton;
	private TextView messageText;
	private LinearLayout checkLayout;
	private ImageView checkImage;
	/**
	 * State of the delete-files check; it starts false and changes only on taps on checkLayout.
	 */
	private boolean checked = false;
	private Context context;
	int selectedCount = 0;
	int totalCount = 0;
	private ToggleCallback callback;

	public DownloadDeletePopup(Context context, int selectedCount, int totalCount, ToggleCallback callback ) {
		this.callback = callback;
		this.context = context;
		this.selectedCount = selectedCount;
		this.totalCount = totalCount;

		this.setFocusable(true);
		this.setTouchable(true);
		this.setOutsideTouchable(false);

		// dim the activity window while the popup is shown
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = 0.4f;
		((Activity) context).getWindow().setAttributes(lp);

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pop_downloadlist_delete, null);
		this.setContentView(view);
		bindViews();
	}

	private void bindViews() {
		messageText = getContentView().findViewById(R.id.downloadDelete_tv);
		okButton = getContentView().findViewById(R.id.ok_btn);
		cancelButton = getContentView().findViewById(R.id.cancel_btn);
		checkImage = getContentView().findViewById(R.id.select_deletefile_img);
		checkLayout = getContentView().findViewById(R.id.select_deletefile_layout);

		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		checkLayout.setOnClickListener(this);

		String item1 = context.getString(R.string.download_select1);
		String item2 = "" + selectedCount;
		String item3 = context.getString(R.string.download_select2);
		String item4 = context.getString(R.string.download_select3);
		SpannableStringBuilder spb ;
		// Equal counts, e.g. 5 of 5, use the select3 string alone; otherwise 2 of 5 builds
		// select1, then "2", then select2.
		if ( selectedCount == totalCount ) {
			spb = new SpannableStringBuilder( item4 );
		} else {
			spb = new SpannableStringBuilder( item1+item2+item3 );
			ForegroundColorSpan foreColor = new ForegroundColorSpan(
				context.getResources().getColor(R.color.bookmark_edtColor) );
			// Only the count is colored: the span runs from item1's length to the end of item1
			// plus item2, e.g. characters 6 to 8 for "12" after a six-character prefix.
			spb.setSpan(foreColor, item1.length(), ( item1 + item2 ).length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		messageText.setText(spb);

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
		this.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_btn:
				this.dismiss();
				break;
			case R.id.ok_btn:
				// Passes the check state as it is at tap time; the dismissal that follows restores
				// the window alpha.
				callback.onToggle(checked);
				this.dismiss();
				break;
			case R.id.select_deletefile_layout:
				// Each tap flips the state and swaps the icon to match, and the popup stays open.
				if(!checked) {
					checked = true;
					checkImage.setBackgroundResource(R.drawable.bookmarks_select);
				} else {
					checked = false;
					checkImage.setBackgroundResource(R.drawable.bookmarks_unselect);

				}
				break;
		}
	}
}
