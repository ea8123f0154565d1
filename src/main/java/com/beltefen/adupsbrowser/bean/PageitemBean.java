/*
 * Holds one page item as a serializable bean: position, a page bitmap, address, id, title, icon
 * addresses, an icon bitmap and an isNull flag. PageListBean keeps a list of these next to its own
 * fields of the same kinds.
 */
package com.beltefen.adupsbrowser.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class PageitemBean implements Serializable {
	private int pos;
	private Bitmap pageView;
	private String url;
	/**
	 * Defaults to -1 so an item without an assigned id differs from one with id 0; pos has no
	 * initializer and starts at 0.
	 */
	private int id = -1;
	private String title;
	private String hostUrlIcon;
	private String urlIcon;
	private Bitmap bitmapIcon;
	private boolean isNull = false;

	public Bitmap getBitmapIcon() {
		return bitmapIcon;
	}

	public String getHostUrlIcon() {
		return hostUrlIcon;
	}

	public int getId() {
		return id;
	}

	public Bitmap getPageView() {
		return pageView;
	}

	public int getPos() {
		return pos;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlIcon() {
		return urlIcon;
	}

	public boolean isNull() {
		return isNull;
	}

	public void setBitmapIcon(Bitmap bitmapIcon) {
		this.bitmapIcon = bitmapIcon;
	}

	public void setHostUrlIcon(String hostUrlIcon) {
		this.hostUrlIcon = hostUrlIcon;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNull(boolean isNull) {
		this.isNull = isNull;
	}

	public void setPageView(Bitmap pageView) {
		this.pageView = pageView;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}

	/**
	 * Puts id before pos, unlike the field order, and quotes only the string fields.
	 */
	@Override
	public String toString() {
		return "PageitemBean{" +
				"id=" + id +
				", pos=" + pos +
				", pageView=" + pageView +
				", url='" + url + '\'' +
				", title='" + title + '\'' +
				", hostUrlIcon='" + hostUrlIcon + '\'' +
				", urlIcon='" + urlIcon + '\'' +
				", bitmapIcon=" + bitmapIcon +
				", isNull=" + isNull +
				'}';
	}
}
