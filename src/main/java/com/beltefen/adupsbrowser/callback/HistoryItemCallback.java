/*
 * Lets the history list's owner react to row events. HistoryExpandableAdapter calls these after it
 * has already updated the row's beans.
 */
package com.beltefen.adupsbrowser.callback;

import android.view.View;

/**
 * Taps on a history row, by its group and child position: a long press, a change of its
 * selection, adding it to the bookmarks, and opening it.
 */
public interface HistoryItemCallback {

    /**
     * target is the whole row view, not only the pressed layout.
     */
    public void onItemLongClick(View target, int groupPosition, int childPosition);

    public void onSelectChange(int groupPosition, int childPosition);

    public void onAddToBookmarks(int groupPosition, int childPosition);

    public void onItemClick(int groupPosition, int childPosition);
}
