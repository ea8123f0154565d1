/*
 * Serializable record of one download: an id, a file name and an address, all strings stored as
 * set with no checks.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;

public class DownloadThreadInfoBean implements Serializable {
	private String id;
	private String download_file_name;
	private String url;

	public String getDownload_file_name() {
		return download_file_name;
	}

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public void setDownload_file_name(String download_file_name) {
		this.download_file_name = download_file_name;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Prints the three fields wrapped in single quotes, so a field that was never set appears as
	 * 'null'.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DownloadThreadInfoBean{id='");
		builder.append(id);
		builder.append("', download_file_name='");
		builder.append(download_file_name);
		builder.append("', url='");
		builder.append(url);
		builder.append("'}");
		return builder.toString();
	}

}
