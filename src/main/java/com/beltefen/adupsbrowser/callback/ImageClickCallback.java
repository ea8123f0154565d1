package com.beltefen.adupsbrowser.callback;

import android.view.View;
import android.widget.ImageView;

/**
 * onImageClick passes both the remote and the local file of the clicked image, plus its position
 * among total.
 */
public interface ImageClickCallback {
	public void onViewClick(View child,int width,int height);
	public void onImageClick(ImageView image, int pos, int total, String remoteFile, String localFile);
}
