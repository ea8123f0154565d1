/*
 * Holds one home entry as a serializable bean: title, address, two icon address strings, an icon
 * bitmap, a list position and the flags isDelete, isShowDeleteImg and isAddPos. HomeListBean
 * carries a list of these together with its own isGodelete flag.
 */
package com.beltefen.adupsbrowser.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class HomeBean implements Serializable {
	private String title;

	private String homeUrl;
	/**
	 * isDelete, isShowDeleteImg and isAddPos all start false, so a new entry carries no delete or
	 * add-position state until the matching setter is called.
	 */
	private boolean isDelete = false;
	private boolean isShowDeleteImg = false;
	/**
	 * Defaults to -1, so an entry that was never given a position can be told apart from one at
	 * index 0.
	 */
	private int listPos = -1;
	private String hostUrlIcon;
	private String urlIcon;
	/**
	 * android.graphics.Bitmap does not implement Serializable, so this field is transient: a saved
	 * entry comes back without it.
	 */
	private transient Bitmap bitmapIcon;
	private boolean isAddPos = false;

	public Bitmap getBitmapIcon() {
		return bitmapIcon;
	}

	public String getHomeUrl() {
		return homeUrl;
	}

	public String getHostUrlIcon() {
		return hostUrlIcon;
	}

	public int getListPos() {
		return listPos;
	}

	public String getTitle() {
		return title;
	}

	public String getUrlIcon() {
		return urlIcon;
	}

	public boolean isAddPos() {
		return isAddPos;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public boolean isShowDeleteImg() {
		return isShowDeleteImg;
	}

	public void setAddPos(boolean isAddPos) {
		this.isAddPos = isAddPos;
	}

	public void setBitmapIcon(Bitmap bitmapIcon) {
		this.bitmapIcon = bitmapIcon;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public void setHostUrlIcon(String hostUrlIcon) {
		this.hostUrlIcon = hostUrlIcon;
	}

	public void setListPos(int listPos) {
		this.listPos = listPos;
	}

	public void setShowDeleteImg(boolean isShowDeleteImg) {
		this.isShowDeleteImg = isShowDeleteImg;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrlIcon(String urlIcon) {
		this.urlIcon = urlIcon;
	}

	/**
	 * Prints bitmapIcon through its own toString, and null when it is unset, which is also the
	 * case after deserialization because the field is transient.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HomeBean{title='");
		builder.append(title);
		builder.append("', homeUrl='");
		builder.append(homeUrl);
		builder.append("', isDelete=");
		builder.append(isDelete);
		builder.append(", isShowDeleteImg=");
		builder.append(isShowDeleteImg);
		builder.append(", listPos=");
		builder.append(listPos);
		builder.append(", hostUrlIcon='");
		builder.append(hostUrlIcon);
		builder.append("', urlIcon='");
		builder.append(urlIcon);
		builder.append("', bitmapIcon=");
		builder.append(bitmapIcon);
		builder.append(", isAddPos=");
		builder.append(isAddPos);
		builder.append("}");
		return builder.toString();
	}

}
