/*
 * MenuPopup calls one of these for each row tap, then dismisses itself.
 */
package com.beltefen.adupsbrowser.callback;

public interface MenuCallback {
	public void onAddMark();
	public void onOpenBookmarks();
	public void onDownload();
	public void onRefresh();
}
