/*
 * Bottom menu popup with four rows that forward to the MenuCallback methods for adding a bookmark,
 * opening bookmarks, downloads and refresh. The constructor lowers the Activity window alpha to
 * 0.4, and the dismiss listener set in bindViews restores it to 1. Any tap on a row calls its
 * callback and then dismisses the popup, so the menu never stays open after a choice. The context
 * must be an Activity, since it is cast for its window.
 */
package com.beltefen.adupsbrowser.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.beltefen.adupsbrowser.callback.MenuCallback;

import mobilebrowser.explore.web.R;

public class MenuPopup extends PopupWindow implements View.OnClickListener {
	private LinearLayout addMarkLayout;
	private LinearLayout bookmarksLayout;
	private LinearLayout downloadLayout;
	private LinearLayout refreshLayout;
	private Context context;
	private MenuCallback callback;

	public MenuPopup(Context context, MenuCallback callback ) {
		this.callback = callback;
		this.context = context;

		this.setFocusable(true);
		this.setTouchable(true);
		// Taps outside the popup do not close it; only a row tap or dismissal from elsewhere does.
		this.setOutsideTouchable(false);

		// dim the activity window while the popup is shown
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = 0.4f;
		((Activity) context).getWindow().setAttributes(lp);

		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setBackgroundDrawable(new BitmapDrawable());

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.pop_item, null);
		this.setContentView(view);
		bindViews();
	}

	/**
	 * Each of the four rows gets this popup as its click listener, and their ids pick the callback
	 * in onClick.
	 */
	private void bindViews() {
		addMarkLayout = getContentView().findViewById(R.id.goAddMark);
		bookmarksLayout = getContentView().findViewById(R.id.goBookMarks);
		downloadLayout = getContentView().findViewById(R.id.goDown);
		refreshLayout = getContentView().findViewById(R.id.goRefresh);
		addMarkLayout.setOnClickListener(this);
		bookmarksLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);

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
			case R.id.goAddMark:
				callback.onAddMark();
				break;
			case R.id.goBookMarks:
				callback.onOpenBookmarks();
				break;
			case R.id.goDown:
				callback.onDownload();
				break;
			case R.id.goRefresh:
				callback.onRefresh();
				break;
		}
		// Dismissal follows the callback on every tap, which also restores the window alpha.
		this.dismiss();
	}
}
