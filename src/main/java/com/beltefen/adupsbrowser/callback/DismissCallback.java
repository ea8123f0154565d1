/*
 * Declares one no-argument cancel notification for an implementing listener.
 */
package com.beltefen.adupsbrowser.callback;

public interface DismissCallback {
	public void onCancel();
}
