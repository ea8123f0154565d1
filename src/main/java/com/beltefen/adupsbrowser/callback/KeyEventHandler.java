/*
 * Lets an implementer receive Android KeyEvent objects through one method.
 */
package com.beltefen.adupsbrowser.callback;

import android.view.KeyEvent;

public interface KeyEventHandler {

	void onKeyEvent(KeyEvent event);
}
