/*
 * Adds two behaviours to ViewPager: a wrap-content height and an upward-swipe callback. onMeasure
 * measures each attached page with no height limit and then measures itself again at the tallest
 * one. dispatchTouchEvent records where a gesture starts and calls the DismissCallback's onCancel
 * once the finger has gone far enough up.
 */
package com.beltefen.adupsbrowser.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.beltefen.adupsbrowser.callback.DismissCallback;

/**
 * ViewPager that also reports an upward swipe to its listener, once per gesture. The check runs in
 * dispatchTouchEvent, so it sees the gesture even when a child (the home grid) consumes it. All
 * touches still go on to the ViewPager as usual. Unless its height is fixed, it is as tall as its
 * tallest page, so a full home page shows all its rows and the news strip below takes the rest.
 */
public class ChildViewPager extends ViewPager {

    /** How far up, in pixels, the finger must move for an upward swipe. */
    private static final int SWIPE_UP_DISTANCE = 100;

    /**
     * The down point, in screen coordinates, and whether onCancel has already fired in the current
     * gesture.
     */
    private DismissCallback listener;
    private float downX;
    private float downY;
    private boolean swipeReported;

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpListener(DismissCallback listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View page = getChildAt(i);
                // Only attached pages are measured, that is the current page and the neighbours
                // ViewPager keeps, so the height follows the tallest of those.
                page.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, page.getMeasuredHeight());
            }
            // resolveSize caps the height at an AT_MOST limit: a tallest page of 900 px under
            // AT_MOST 800 gives 800.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates keep the distance right even while the pager or its page
                // moves under the finger.
                downX = ev.getRawX();
                downY = ev.getRawY();
                swipeReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!swipeReported && listener != null) {
                    // Worked example: down at y 900, then a move to y 780 with a sideways shift of
                    // 40. Up is 120, more than 100 and more than 40, so onCancel fires. The same
                    // 120 up with 150 sideways does not.
                    float upDistance = downY - ev.getRawY();
                    float sideDistance = Math.abs(ev.getRawX() - downX);
                    if (upDistance > SWIPE_UP_DISTANCE && upDistance > sideDistance) {
                        swipeReported = true;
                        listener.onCancel();
                    }
                }
                break;
            default:
                break;
        }
        // Always passed on, so paging and taps on children still work whether or not a swipe was
        // reported.
        return super.dispatchTouchEvent(ev);
    }
}
