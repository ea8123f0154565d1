/*
 * Describes one page entry as a serializable bean: position, a page bitmap, address, title, icon
 * addresses, an icon bitmap, an isNull flag and a nested list of PageitemBean entries that carry
 * the same kinds of fields. Values are stored and returned as given, and nothing here keeps the
 * nested list consistent with the outer fields.
 */
package com.beltefen.adupsbrowser.bean;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.List;

public class PageListBean implements Serializable {
	private int pos;
	private Bitmap pageView;
	private String url;
	private String title;
	/**
	 * A plain flag that starts false; it does not depend on whether url or title actually hold
	 * null.
	 */
	private boolean isNull = false;
	/**
	 * Package-private with no initializer, so it is null until setList and classes in this package
	 * can reach it directly.
	 */
	List<PageitemBean> list;
	private String hostUrlIcon;
	private String urlIcon;
	private Bitmap bitmapIcon;

	public Bitmap getBitmapIcon() {
		return bitmapIcon;
	}

	public String getHostUrlIcon() {
		return hostUrlIcon;
	}

	public List<PageitemBean> getList() {
		return list;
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

	public void setList(List<PageitemBean> list) {
		this.list = list;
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
	 * Concatenates the nested list, so each PageitemBean is printed through its own toString
	 * inside this one.
	 */
	@Override
	public String toString() {
		return "PageListBean{" + "pos=" + pos + ", pageView=" + pageView
				+ ", url='" + url + '\'' + ", title='" + title + '\''
				+ ", list=" + list + ", hostUrlIcon='" + hostUrlIcon + '\''
				+ ", urlIcon='" + urlIcon + '\'' + ", bitmapIcon="
				+ bitmapIcon + ", isNull=" + isNull + '}';
	}
}
