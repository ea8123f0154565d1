/*
 * Tile events from the home grid reach the screen that owns the grid through these three methods.
 */
package com.beltefen.adupsbrowser.callback;

/**
 * Taps on the home grid's tiles, by their position on the page: a deleted tile has slid out, a
 * tile was opened, the "add" tile was tapped.
 */
public interface HomeGridCallback {

	public void onTileRemoved(int position, int listPos, boolean goDelete);

	public void onTileClick(int position, String url, String title);

	public void onAddClick();

}
