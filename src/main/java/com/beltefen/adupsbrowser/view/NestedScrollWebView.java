/*
 * WebView subclass with only the constructor that layout inflation calls, adding no behaviour of
 * its own.
 */
package com.beltefen.adupsbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The news page's WebView. Callers use only WebView's own members.
 */
public class NestedScrollWebView extends WebView {

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
