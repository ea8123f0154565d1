/*
 * Serializable pair of an address and a list position, both kept as strings; the fields are
 * package-private, so classes in this package can read them without the accessors.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;

public class BookHistoryMapKeyBean implements Serializable {
	String url;
	String listPos;

	public String getListPos() {
		return listPos;
	}

	public String getUrl() {
		return url;
	}

	public void setListPos(String listPos) {
		this.listPos = listPos;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BookHistoryMapKeyBean{url='");
		builder.append(url);
		builder.append("', listPos='");
		builder.append(listPos);
		builder.append("'}");
		return builder.toString();
	}

}
