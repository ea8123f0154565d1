/*
 * Serializable wrapper around a list of HomeBean entries plus one isGodelete flag for the whole
 * list; the list is null until setList is called.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;
import java.util.List;

public class HomeListBean implements Serializable {

	private List<HomeBean> list;
	private boolean isGodelete = false;

	public List<HomeBean> getList() {
		return list;
	}

	public boolean isGodelete() {
		return isGodelete;
	}

	public void setGodelete(boolean isGodelete) {
		this.isGodelete = isGodelete;
	}

	public void setList(List<HomeBean> list) {
		this.list = list;
	}

	/**
	 * Prints isGodelete before the list, and prints the list through each HomeBean's own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HomeListBean{isGodelete=");
		builder.append(isGodelete);
		builder.append(", list=");
		builder.append(list);
		builder.append("}");
		return builder.toString();
	}

}
