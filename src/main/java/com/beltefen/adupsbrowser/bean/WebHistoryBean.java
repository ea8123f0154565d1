/*
 * Serializable record of a visited page with title, address and icon bitmap, each stored and
 * returned exactly as set.
 */
package com.beltefen.adupsbrowser.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class WebHistoryBean implements Serializable {

	private String title;
	private String homeUrl;
	private Bitmap bitmapIcon;

	public Bitmap getBitmapIcon() {
		return bitmapIcon;
	}

	
	public String getHomeUrl() {
		return homeUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setBitmapIcon(Bitmap bitmapIcon) {
		this.bitmapIcon = bitmapIcon;
	}


	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Prints the bitmap unquoted through its own toString, while title and homeUrl are wrapped in
	 * single quotes, so a null one shows as 'null'.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("WebHistoryBean{title='");
		builder.append(title);
		builder.append("', homeUrl='");
		builder.append(homeUrl);
		builder.append("', bitmapIcon=");
		builder.append(bitmapIcon);
		builder.append("}");
		return builder.toString();
	}

}
