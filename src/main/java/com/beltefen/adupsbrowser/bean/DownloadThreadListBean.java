/*
 * Serializable wrapper around a list of download records; the list is null until setList stores
 * the reference it is given.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;
import java.util.List;

public class DownloadThreadListBean implements Serializable {

	private List<DownloadThreadInfoBean> list;

	public List<DownloadThreadInfoBean> getList() {
		return list;
	}

	public void setList(List<DownloadThreadInfoBean> list) {
		this.list = list;
	}
	

}
