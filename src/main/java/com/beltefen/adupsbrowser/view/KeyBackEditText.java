/*
 * EditText whose onKeyPreIme reports a released back key to an optional KeyEventHandler before the
 * input method handles it. It then returns the superclass result, so the key is not consumed here.
 */
package com.beltefen.adupsbrowser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.beltefen.adupsbrowser.callback.KeyEventHandler;

/**
 * EditText that tells its listener when back is released while it has the keyboard, before the
 * input method sees the key. The key then goes on as usual (the keyboard closes).
 */
public class KeyBackEditText extends EditText {

    private KeyEventHandler listener;

    public KeyBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(KeyEventHandler listener) {
        this.listener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the up half of the back press is reported, so one press calls the listener once;
        // with no listener set, nothing is called.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && listener != null) {
            listener.onKeyEvent(event);
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
