package com.library.common.analytics.helpers;

import android.content.Context;

/**
 * Stand-in for the sales-report library the app calls at start; it is not served and there is no
 * report server here, so it reports nothing and never stops the app.
 */
public class Analytics {
    public static void checkSales(Context context) {
    }
}
