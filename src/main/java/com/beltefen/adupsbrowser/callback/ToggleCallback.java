package com.beltefen.adupsbrowser.callback;

/**
 * DownloadDeletePopup passes the state of its check box (delete the files too) when ok is pressed.
 */
public interface ToggleCallback {
	public void onToggle(boolean deleteFiles);
}
