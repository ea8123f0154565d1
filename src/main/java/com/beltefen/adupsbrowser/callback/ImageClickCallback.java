package com.beltefen.adupsbrowser.callback;

import android.view.View;
import android.widget.ImageView;

/**
 * Taps on a tab of the tab list, by its adapter position and page id: its delete icon, or its
 * snapshot (with the page's title and url).
 */
public interface ImageClickCallback {
	public void onDeleteClick(View item, int position, int pageId);
	public void onImageClick(ImageView image, int position, int pageId, String title, String url);
}
