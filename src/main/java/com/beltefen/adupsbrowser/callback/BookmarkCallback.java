package com.beltefen.adupsbrowser.callback;

/**
 * Taps on a bookmark row, by its position in the list: open it, add it to the home page, a long
 * press (edit mode), and a change of its selection.
 */
public interface BookmarkCallback {

	public void onBookmarkClick(int position, String url, String title);

	public void onAddToHome(int position);

	public void onBookmarkLongClick(int position, String url, String title);

	public void onSelectChange(int position);
}
