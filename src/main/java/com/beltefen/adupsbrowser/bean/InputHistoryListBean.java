/*
 * Serializable wrapper around a list of InputHistoryItemBean entries; the list stays null until
 * setList stores one.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;
import java.util.List;

public class InputHistoryListBean implements Serializable{

	private List<InputHistoryItemBean> list;

	public List<InputHistoryItemBean> getList() {
		return list;
	}

	public void setList(List<InputHistoryItemBean> list) {
		this.list = list;
	}
}
