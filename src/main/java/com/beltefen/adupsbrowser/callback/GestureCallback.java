package com.beltefen.adupsbrowser.callback;

import android.view.View;

/**
 * Gesture events from a view: long-click position, size change, scroll deltas and page position.
 */
public interface GestureCallback {

    public void onItemLongClick(View target, int x, int y);

    public void onSizeChange(int width, int height);

    public void onScroll(int dx, int dy);

    public void onPageChange(int pos, int total);
}
