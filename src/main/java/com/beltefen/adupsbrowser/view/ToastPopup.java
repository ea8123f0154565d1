/*
 * PopupWindow that shows a short text as a toast. create builds the styled TextView and sizes it
 * against the display. show places it near the bottom of the host activity's window and posts
 * dismissTask on the main looper to close it after the given seconds. When there is no activity
 * window to attach to, show falls back to a platform Toast with the same text. The dismiss
 * override removes the pending task, so the timer and the popup go away together.
 */
package com.beltefen.adupsbrowser.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewCompat;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast-like popup: a text on a dark rounded background at the bottom of the screen that
 * dismisses itself after the given number of seconds. The content view is built in code, so it
 * needs no layout and works with any context.
 */
public class ToastPopup extends PopupWindow {

    /**
     * Used by show to find the activity window to anchor to, and for the fallback Toast.
     */
    private final Context context;
    /**
     * Kept only for the fallback Toast; the popup itself shows the TextView built in create.
     */
    private final String text;
    private final int seconds;
    /**
     * Bound to the main looper, so dismissTask runs on the UI thread whichever thread called show.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // The popup may already have been closed another way by the time the delay ends.
            if (isShowing()) {
                dismiss();
            }
        }
    };

    private ToastPopup(Context context, TextView content, String text, int seconds) {
        super(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.context = context;
        this.text = text;
        this.seconds = seconds;
        // A toast never takes focus or touches, so the screen under it stays usable.
        setFocusable(false);
        setTouchable(false);
        setOutsideTouchable(false);
    }

    /**
     * Builds the popup. The text is at most four fifths of the display width wide.
     */
    public static ToastPopup create(Context context, Display display, String text, int seconds) {
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp is the vertical padding; the horizontal padding is twice that, 24 dp.
        int padding = (int) (12 * density);

        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding * 2, padding, padding * 2, padding);

        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE0333333);
        background.setCornerRadius(8 * density);
        ViewCompat.setBackground(textView, background);

        if (display != null) {
            Point size = new Point();
            display.getSize(size);
            // A zero width from the display leaves the text unbounded; otherwise a 1080-pixel
            // display gives a maximum width of 864.
            if (size.x > 0) {
                textView.setMaxWidth(size.x * 4 / 5);
            }
        }
        return new ToastPopup(context, textView, text, seconds);
    }

    /**
     * Shows the text near the bottom of the screen and schedules the dismissal.
     */
    public void show() {
        View anchor = null;
        if (context instanceof Activity) {
            anchor = ((Activity) context).getWindow().getDecorView();
        }
        if (anchor == null || anchor.getWindowToken() == null) {
            // No window token: a Service (DownloadService) has no window to put a popup on, and an
            // Activity has none before it is attached. A plain Toast shows the same text instead.
            Toast.makeText(context.getApplicationContext(), text,
                    seconds > 2 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            return;
        }
        int offsetY = (int) (64 * context.getResources().getDisplayMetrics().density);
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, offsetY);
        // Clearing any pending task first means a second show restarts the countdown, rather than
        // leaving the earlier task to close the popup early.
        handler.removeCallbacks(dismissTask);
        // The seconds are multiplied as a long, so 3 becomes a 3000 ms delay.
        handler.postDelayed(dismissTask, seconds * 1000L);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(dismissTask);
        super.dismiss();
    }
}
