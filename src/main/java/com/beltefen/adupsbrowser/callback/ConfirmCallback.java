/*
 * The single hook DeleteConfirmPopup calls when ok is tapped, before it dismisses.
 */
package com.beltefen.adupsbrowser.callback;

public interface ConfirmCallback {
	public void onConfirm();
}
