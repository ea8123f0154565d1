/*
 * Holds one typed search word; it is Serializable so it can be written with object streams.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;

/**
 * One typed search word, kept in the search history.
 */
public class InputHistoryItemBean implements Serializable {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
