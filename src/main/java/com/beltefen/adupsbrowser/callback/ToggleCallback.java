package com.beltefen.adupsbrowser.callback;

/**
 * DownloadDeletePopup passes the state of its check box as all when ok is pressed.
 */
public interface ToggleCallback {
	public void onToggle(boolean all);
}
