package com.library.daemon;

import android.content.Context;

/**
 * Stand-in for the keep-alive library the app attaches at start; it is not served anywhere.
 * There is nothing to keep alive in the host, so it does nothing and never stops the app.
 */
public class DaemonClient {
    public static void onAttachBaseContext(Context base) {
    }
}
