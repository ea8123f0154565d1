/*
 * A RecyclerView layout manager that shows items in pages side by side. Layout and scrolling both
 * go through fill, which scraps every attached view and adds back only the items whose cell
 * overlaps the screen at the current offsetX. onLayoutChildren first clamps offsetX to the
 * content. scrollHorizontallyBy moves offsetX by the requested amount, kept within 0 and
 * getMaxOffset. This class does not itself snap to page edges, so a scroll can stop between two
 * pages.
 */
package com.beltefen.adupsbrowser.recyclerviewHelper;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Lays items out in pages of rows x columns, one RecyclerView width per page, pages side by side,
 * scrolling horizontally. Each item gets a cell of the usable width / columns by the usable height
 * / rows. Within a page the rows are filled from the bottom row up, left to right (item i of a page:
 * column i % columns, row rows - 1 - i / columns), matching PageListActivity's item order.
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {

    /**
     * rows and columns must be positive, because fill and getMaxOffset divide by them.
     */
    private final int rows;
    private final int columns;
    private final int pageSize;

    /** Current horizontal scroll offset, 0 on the first page. */
    private int offsetX = 0;

    public HorizontalPageLayoutManager(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        this.pageSize = rows * columns;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // An empty adapter also resets the offset, so the next items start on the first page.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            return;
        }
        // Nothing is laid out in the pre-layout pass, so no predictive item animations are run.
        if (state.isPreLayout()) {
            return;
        }
        // The item count may have shrunk, so the offset is kept within the content.
        offsetX = Math.max(0, Math.min(offsetX, getMaxOffset()));
        fill(recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // For example, 3 pages of width 1080 give a maximum of 2160. At offsetX 2000, a dx of 500
        // moves to 2160 and returns 160. The shorter return tells RecyclerView that the rest was
        // not used, which stops a fling at the edge.
        int newOffset = Math.max(0, Math.min(offsetX + dx, getMaxOffset()));
        int consumed = newOffset - offsetX;
        offsetX = newOffset;
        fill(recycler);
        // Views scrolled out of sight are left in the scrap list by fill; they go back to the pool.
        List<RecyclerView.ViewHolder> scrap = recycler.getScrapList();
        for (int i = scrap.size() - 1; i >= 0; i--) {
            recycler.recycleView(scrap.get(i).itemView);
        }
        return consumed;
    }

    private int getMaxOffset() {
        // Pages are rounded up: 9 items at 8 per page make 2 pages, so the maximum offset is one
        // width.
        int pages = (getItemCount() + pageSize - 1) / pageSize;
        return Math.max(0, (pages - 1) * getWidth());
    }

    /**
     * Scraps all attached views, then adds and lays out the items whose cell intersects the
     * visible area, shifted by the current offset.
     */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        // The full width, padding included, is one page, so each page starts a whole width after
        // the one before it.
        int width = getWidth();
        // Before the first measure, the width or height is 0. Nothing is placed then, and the
        // scrapped views are left for the recycler.
        if (width <= 0 || getHeight() <= 0) {
            return;
        }
        // Integer division: 1080 px over 4 columns gives 270 px. Any leftover pixels stay empty at
        // the right or bottom edge.
        int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / columns;
        int cellHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / rows;
        Rect decorInsets = new Rect();

        for (int i = 0; i < getItemCount(); i++) {
            int page = i / pageSize;
            int index = i % pageSize;
            int column = index % columns;
            // With 2 rows of 4 columns, page index 5 lands in column 1, row 2-1-1 = 0 (the top
            // row); index 2 lands in column 2, row 1 (the bottom row).
            int row = rows - 1 - index / columns;
            // For example, page 1, column 0, width 1080 and offsetX 540 give left = 1080 + 0 - 540
            // = 540.
            int left = page * width + getPaddingLeft() + column * cellWidth - offsetX;
            int top = getPaddingTop() + row * cellHeight;
            // A cell entirely left or right of the screen is skipped, but every item index is
            // still visited on each pass.
            if (left + cellWidth <= 0 || left >= width) {
                continue;
            }

            // The recycler takes a just-scrapped view for the same position first, so a scroll
            // step does not rebind items that stay on screen.
            View child = recycler.getViewForPosition(i);
            addView(child);
            // Measured exactly to the cell, less its margins and decorations.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            calculateItemDecorationsForChild(child, decorInsets);
            int childWidth = cellWidth - lp.leftMargin - lp.rightMargin - decorInsets.left - decorInsets.right;
            int childHeight = cellHeight - lp.topMargin - lp.bottomMargin - decorInsets.top - decorInsets.bottom;
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), View.MeasureSpec.EXACTLY));
            // Places the child inside the full cell, inset by its margins and decorations.
            layoutDecoratedWithMargins(child, left, top, left + cellWidth, top + cellHeight);
        }
    }
}
