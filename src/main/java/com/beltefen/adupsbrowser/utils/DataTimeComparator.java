/*
 * Sorts bookmark and history beans so the most recent comes first. Every dataTime must be a
 * decimal long, or compare throws NumberFormatException.
 */
package com.beltefen.adupsbrowser.utils;

import com.beltefen.adupsbrowser.bean.BookHistoryBean;

import java.util.Comparator;

/**
 * Orders bookmarks and history entries by their dataTime (milliseconds as text), newest first.
 */
public class DataTimeComparator implements Comparator<BookHistoryBean> {

    @Override
    public int compare(BookHistoryBean a, BookHistoryBean b) {
        // The arguments are swapped to get descending order; Long.compare avoids the overflow that
        // subtracting the two values could cause.
        return Long.compare(Long.parseLong(b.getDataTime()), Long.parseLong(a.getDataTime()));
    }
}
