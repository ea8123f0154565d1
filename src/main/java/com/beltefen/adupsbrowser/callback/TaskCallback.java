package com.beltefen.adupsbrowser.callback;

/**
 * Progress arrives as an int percentage for each task id. onComplete passes the path and the
 * result text.
 */
public interface TaskCallback {

	public void onProgress(int id, int percentage, boolean delete);

	public void onComplete(int id, String path, String result);

	public void onConfirm();

}
