/*
 * Turns a RecyclerView into a pager that moves one page (one view width or height) per gesture.
 * ScrollListener adds every scroll delta to totalDx/totalDy and, when scrolling stops, turns the
 * distance from the last settled offset into a synthetic fling. PagingFlingListener picks a target
 * page from that fling, or from a real one, and runs a 300 ms ValueAnimator that scrolls there.
 * When the animation ends, the settled offsets and visible positions are recorded and the page
 * listener is told the new page. attachToRecyclerView must be called before anything else, since
 * every path reads recyclerView.
 */
package com.beltefen.adupsbrowser.recyclerviewHelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.beltefen.adupsbrowser.callback.DismissCallback;

public class PagingScrollHelper {
    /**
     * NULL means the layout manager scrolls in neither direction; idle and fling handling then do
     * nothing.
     */
    private enum ORIENTATION{
        HORIZONTAL,VERTICAL,NULL
    }

    private RecyclerView recyclerView = null;
    private ValueAnimator settleAnimator = null;
    private ScrollListener scrollListener = new ScrollListener();
    private PagingFlingListener flingListener = new PagingFlingListener();
    /**
     * Running sums of every dx/dy seen by onScrolled since the last reset, including the
     * animator's own scrollBy calls, so they track the current scroll offset.
     */
    private int totalDy = 0;
    private int totalDx = 0;
    /**
     * Offsets at the end of the last settle animation; the next fling counts pages from here.
     */
    private int settledY = 0;
    private int settledX = 0;
    /**
     * Filled only from a LinearLayoutManager when an animation ends; the initial -2 can never
     * match the first-item check of 0.
     */
    private int lastVisiblePosition = -1;
    private int firstVisiblePosition = -2;
    private int itemCount;
    /**
     * Pages added to the settled page when a fling reports a velocity of exactly
     * Integer.MAX_VALUE.
     */
    private int extraPages;
    /**
     * Used only for a zero-velocity fling; -1 means no target page.
     */
    private int targetPage = -1;
    private ORIENTATION orientation = ORIENTATION.HORIZONTAL;
    private TouchListener touchListener = new TouchListener();
    DismissCallback dismissCallback;


    public PagingScrollHelper(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public interface OnPageChangeListener{
        void onPageSelected(int page);
    }

    private OnPageChangeListener callback;
    private boolean scrolling = false;

    /**
     * Integer division by the view size, so totalDx 2700 with width 1080 gives page 2; a view with
     * size 0 throws ArithmeticException.
     */
    private int getCurrentPage(){
        return  orientation == ORIENTATION.VERTICAL ?
                totalDy / recyclerView.getHeight() :
                totalDx / recyclerView.getWidth();
    }

    private int getSettledPage(){
        return  orientation == ORIENTATION.VERTICAL ?
                settledY / recyclerView.getHeight() :
                settledX / recyclerView.getWidth();
    }

    /**
     * Vertical wins if both directions scroll; a null layout manager leaves orientation and
     * offsets unchanged.
     */
    public void updateOrientation(){
        LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager != null){
            if(layoutManager.canScrollVertically()){
                orientation = ORIENTATION.VERTICAL;
            }else if(layoutManager.canScrollHorizontally()){
                orientation = ORIENTATION.HORIZONTAL;
            }else{
                orientation = ORIENTATION.NULL;
            }
            if(settleAnimator != null){
                settleAnimator.cancel();
            }
            // After the reset the current offset counts as page 0, whatever the view actually
            // shows.
            settledX = settledY = totalDx = totalDy = 0;
        }
    }

    /**
     * Replaces any fling, scroll and touch listener already set on the view; the layout manager
     * should be set first, or orientation keeps its previous value.
     */
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView){
        if(recyclerView == null){
            throw new IllegalArgumentException("recycleView must be not null");
        }
        this.recyclerView = recyclerView;
        this.recyclerView.setOnFlingListener(flingListener);
        this.recyclerView.setOnScrollListener(scrollListener);
        this.recyclerView.setOnTouchListener(touchListener);
        updateOrientation();
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener){
        this.callback = onPageChangeListener;
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if(newState == RecyclerView.SCROLL_STATE_IDLE){
                if(orientation != ORIENTATION.NULL) {
                    int velocityX = 0;
                    int velocityY = 0;
                    if (orientation == ORIENTATION.VERTICAL) {

                        // Snaps forward or back only past half a page: with width 1080, settledX
                        // 1080 and totalDx 1700, the gap 620 exceeds 540, so velocityX becomes
                        // 1000.
                        boolean isScrollOn = Math.abs(totalDy - settledY) > (recyclerView.getHeight() / 2);
                        velocityY = isScrollOn ? totalDy - settledY >= 0 ? 1000 : -1000 : 0;
                    } else {
                        boolean isScrollOn = Math.abs(totalDx - settledX) > (recyclerView.getWidth() / 2);
                            velocityX = isScrollOn ? totalDx - settledX >= 0 ? 1000 : -1000 : 0;
                    }
                    // Zero velocity makes onFling return to the settled page, so a short drag
                    // springs back.
                    PagingScrollHelper.this.flingListener.onFling(velocityX,velocityY);
                }

            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            PagingScrollHelper.this.totalDy += dy;
            PagingScrollHelper.this.totalDx += dx;
        }
    }


    private class PagingFlingListener extends RecyclerView.OnFlingListener {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
                if (orientation != ORIENTATION.NULL) {
                    int startScroll;
                    int endScroll;
                    int currentPage = getSettledPage();
                    if (orientation == ORIENTATION.VERTICAL) {
                        startScroll = totalDy;
                        // Branch order matters: Integer.MAX_VALUE is positive, so it must be
                        // tested before the plain sign checks.
                        if (velocityY == Integer.MAX_VALUE) {
                            currentPage += extraPages;
                        } else if (velocityY < 0) {
                            currentPage--;
                        } else if (velocityY > 0) {
                            currentPage++;
                        } else if (targetPage != -1) {
                            startScroll = 0;
                            currentPage = targetPage - 1;
                        }
                        // Continuing the example, page 1 + 1 = 2 gives endScroll 2160, animated
                        // from 1700.
                        endScroll = currentPage * recyclerView.getHeight();
                    } else {
                        startScroll = totalDx;
                        if (velocityX == Integer.MAX_VALUE) {
                            currentPage += extraPages;
                        } else if (velocityX < 0) {
                            currentPage--;
                        } else if (velocityX > 0) {
                            currentPage++;
                        } else if (targetPage != -1) {
                            startScroll = 0;
                            currentPage = targetPage - 1;
                        }
                        endScroll = currentPage * recyclerView.getWidth();
                    }

                    // The animator is built once; its listeners read the fields each time, so
                    // later flings just reuse it with new values.
                    if(settleAnimator == null){
                        settleAnimator = ValueAnimator.ofInt(startScroll, endScroll);
                        settleAnimator.setDuration(300);
                        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // Scrolls by the gap between the animated value and the tracked
                                // offset, so the view follows the animation even if it was already
                                // partly scrolled.
                                int i = (int) animation.getAnimatedValue();
                                if(orientation == ORIENTATION.VERTICAL){
                                    int dy = i - totalDy;
                                    if(dy != 0) recyclerView.scrollBy(0,dy);
                                }else {
                                    int dx = i - totalDx;
                                        recyclerView.scrollBy(dx, 0);
                                }
                            }
                        });
                        settleAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Called before the settled offsets are updated; the page is
                                // computed from the totals at the moment the animation ends.
                                if(callback != null){
                                    callback.onPageSelected(getCurrentPage());
                                }
                                settledX = totalDx;
                                settledY = totalDy;
                                LayoutManager layoutManager = recyclerView.getLayoutManager();
                                if (layoutManager instanceof LinearLayoutManager){
                                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                                    lastVisiblePosition = linearLayoutManager.findLastVisibleItemPosition();
                                    firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition();
                                }
                                itemCount = recyclerView.getAdapter().getItemCount();
                                // Reaching the last or the first item resets all offsets to 0
                                // through updateOrientation.
                                if (itemCount == lastVisiblePosition + 1){
                                    updateOrientation();
                                }
                                if (firstVisiblePosition == 0){
                                    updateOrientation();
                                }
                            }
                        });
                    }else{
                        // Cancelling a running Animator also fires onAnimationEnd, so the settled
                        // offsets take the interrupted position before the animation restarts.
                        settleAnimator.cancel();
                        settleAnimator.setIntValues(startScroll,endScroll);
                    }
                    settleAnimator.start();
                    // Returning true stops RecyclerView from running its own fling; false for NULL
                    // orientation leaves the fling to it.
                    return true;
                }
                return false;
        }
    }

    /**
     * Returns false, so every touch passes on to the RecyclerView unchanged.
     */
    public class  TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }
    }
}
