/*
 * Groups history entries under one date string: each group holds the entries both as a List and as
 * a LinkedHashMap keyed by string, plus a selected flag, a selected count and an expanded flag.
 * The accessors only store and return values, so nothing here keeps the list, the map and
 * selectedSize in agreement; a caller that changes one must update the others itself.
 */
package com.beltefen.adupsbrowser.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

public class HistoryBrowseGroupBean implements Serializable {

	
	private String dateTime;
	private  List<BookHistoryBean> list;
	private boolean isSelected = false;
	private int selectedSize;
	/**
	 * LinkedHashMap keeps insertion order, so iterating the map returns entries in the order they
	 * were put, unlike a plain HashMap.
	 */
	private LinkedHashMap<String, BookHistoryBean> listLinkedmap;
	private boolean isGroupExpanded = false;

	public String getDateTime() {
		return dateTime;
	}

	public List<BookHistoryBean> getList() {
		return list;
	}

	public LinkedHashMap<String, BookHistoryBean> getListLinkedmap() {
		return listLinkedmap;
	}

	public int getSelectedSize() {
		return selectedSize;
	}

	public boolean isGroupExpanded() {
		return isGroupExpanded;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setGroupExpanded(boolean isGroupExpanded) {
		this.isGroupExpanded = isGroupExpanded;
	}

	public void setList(List<BookHistoryBean> list) {
		this.list = list;
	}

	public void setListLinkedmap(
			LinkedHashMap<String, BookHistoryBean> listLinkedmap) {
		this.listLinkedmap = listLinkedmap;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setSelectedSize(int selectedSize) {
		this.selectedSize = selectedSize;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("HistoryBrowseGroupBean{dateTime='");
		builder.append(dateTime);
		builder.append("', list=");
		builder.append(list);
		builder.append(", listLinkedmap=");
		builder.append(listLinkedmap);
		builder.append(", isSelected=");
		builder.append(isSelected);
		builder.append(", selectedSize=");
		builder.append(selectedSize);
		builder.append(", isGroupExpanded=");
		builder.append(isGroupExpanded);
		builder.append("}");
		return builder.toString();
	}

}
