package com.beltefen.adupsbrowser.callback;

/**
 * Bookmark changes are reported by id, together with the current title and url.
 */
public interface BookmarkCallback {

	public void onBookmarkAdd(int id, String title, String url);

	public void onBookmarkDelete(int id);

	public void onBookmarkUpdate(int id, String title, String url);

	public void onBookmarkOpen(int action);
}
