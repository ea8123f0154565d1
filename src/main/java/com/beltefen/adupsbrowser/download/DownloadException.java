/*
 * Carries a numeric failure code next to the message, so handlers can branch on the code instead
 * of the text.
 */
package com.beltefen.adupsbrowser.download;

/**
 * A failed block download, with the code that DownloadTask reports to its listener.
 */
public class DownloadException extends Exception {
	private final int code;

	public DownloadException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
