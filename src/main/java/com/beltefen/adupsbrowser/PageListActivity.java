/*
 * Shows the pages kept in the application's PageListBean as a paged grid of four cells, and lets
 * the user open, delete or clear them, handing a result Intent back to MainActivity. onCreate
 * binds the views, copies the stored list into pageItems, then builds the adapter over
 * adapterItems. pageItems holds only real pages, each with an id equal to its position.
 * adapterItems holds the same pages padded with blank items and regrouped in fours. Every deletion
 * removes the same index from pageItems and from the stored list so the two stay aligned, then
 * regroups adapterItems.
 */
package com.beltefen.adupsbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.beltefen.adupsbrowser.adapter.PageListRecyclerViewAdapter;
import com.beltefen.adupsbrowser.bean.PageListBean;
import com.beltefen.adupsbrowser.bean.PageitemBean;
import com.beltefen.adupsbrowser.callback.ImageClickCallback;
import com.beltefen.adupsbrowser.recyclerviewHelper.HorizontalPageLayoutManager;
import com.beltefen.adupsbrowser.recyclerviewHelper.PagingScrollHelper;

import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.web.R;

public class PageListActivity extends BaseActivity implements View.OnClickListener,
        PagingScrollHelper.OnPageChangeListener {

    /********************************************** Fields **********************************************/
    private RelativeLayout backLayout;
    private RelativeLayout clearLayout;
    private RelativeLayout addLayout;

    /**
     * Real pages in stored order. arrangePages sets each one's id to its index here, and removal
     * uses that id to find it both in this list and in storage.
     */
    private List<PageitemBean> pageItems;
    /**
     * Padded, regrouped list given to the adapter. arrangePages clears and refills this same list
     * rather than replacing it.
     */
    private List<PageitemBean> adapterItems = new ArrayList<>();
    private PageListRecyclerViewAdapter adapter;

    PagingScrollHelper pagingHelper = new PagingScrollHelper(null);
    private HorizontalPageLayoutManager layoutManager = null;

    private RecyclerView recyclerView;
    private ImageView clearImage;
    private LinearLayout deleteButton;

    /**
     * Set once the page at index 0 is deleted; the back button then opens whichever page is now at
     * index 0 instead of just finishing.
     */
    private boolean hasEdits = false;

    /********************************************** Oncreate **********************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagelist);
        // Views are bound before anything uses recyclerView, and loadPages fills adapterItems
        // before setupRecyclerView builds the adapter over it.
        bindViews();
        loadPages();
        setupRecyclerView();
    }

    /********************************************** Buttons **********************************************/
    @Override
    public void onPageSelected(int pageIndex) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pageBack_layout:
                if (hasEdits) {
                    // An adapter index of -1 tells openPage to leave adapterItems alone, since no
                    // grid cell was tapped.
                    openPage(0, -1);
                } else {
                    finish();
                }
                break;
            case R.id.pageClear_layout:
                // Clearing takes two taps: the first swaps the clear icon for the delete button
                // and slides it in; the next tap, with the icon gone, fades the grid and clears
                // everything.
                if (clearImage.getVisibility() == View.VISIBLE) {
                    clearImage.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.VISIBLE);
                    animateDeleteButton(300,20);
                } else {
                    clearAllPages(recyclerView);
                }
                break;
            case R.id.pageAdd_layout:
                returnToMain();
                break;
        }

    }

    /********************************************** Methods **********************************************/
    private void bindViews() {
        backLayout = findViewById(R.id.pageBack_layout);
        addLayout = findViewById(R.id.pageAdd_layout);
        clearLayout = findViewById(R.id.pageClear_layout);
        recyclerView = findViewById(R.id.recyclerview);
        deleteButton = findViewById(R.id.deleteText_btn);
        clearImage = findViewById(R.id.pageClear_img);

        backLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
    }

    // slides the delete button horizontally from dpFrom to dpTo
    public void animateDeleteButton(float dpFrom, float dpTo) {
        // TranslateAnimation takes these as X deltas in pixels, and the overshoot interpolator
        // carries the button past dpTo before it settles; 300 to 20 slides it leftward over 500
        // ms.
        TranslateAnimation animation = new TranslateAnimation(dpFrom, dpTo, 0, 0);
        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        deleteButton.startAnimation(animation);
    }

    private void setupRecyclerView() {
        adapter = new PageListRecyclerViewAdapter(this, adapterItems,
                new ImageClickCallback() {
                    @Override
                    public void onDeleteClick(View view, int adapterIndex, int pageIndex) {
                        // A pageIndex of 0 means the first stored page is going away, which is
                        // what arms hasEdits.
                        if (pageIndex == 0) {
                            hasEdits = true;
                        }
                        removePageWithAnimation(view, adapterIndex);
                    }

                    @Override
                    public void onImageClick(ImageView imageView, int adapterIndex, int pageIndex, String pageTitle, String pageURL) {
                        openPage(pageIndex, adapterIndex);
                    }
                });
        recyclerView.setAdapter(adapter);
        pagingHelper.attachToRecyclerView(recyclerView);
        pagingHelper.setOnPageChangeListener(this);

        layoutManager = new HorizontalPageLayoutManager(2, 2);

        if (layoutManager != null) {
            recyclerView.setLayoutManager(layoutManager);
            pagingHelper.updateOrientation();
        }

        // adapterItems was filled by loadPages before the adapter existed, so one full refresh
        // shows it.
        adapter.notifyDataSetChanged();

    }

    private void removePageWithAnimation(View view, int adapterIndex) {
        // The page is looked up again when its fade ends, as an earlier removal may have moved it.
        final PageitemBean page = adapterItems.get(adapterIndex);
        Animation a = AnimationUtils.loadAnimation(this, R.anim.pagealpha);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting to a Handler on this thread runs the removal after onAnimationEnd has
                // returned rather than inside the animation callback.
                final Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // indexOf finds where the page sits now, and getId gives its index in
                        // pageItems; with ids 0..4, deleting id 1 removes it from both lists,
                        // arrangePages renumbers the rest 0..3, and storage loses its index 1 too.
                        removePage(adapterItems.indexOf(page), page.getId());
                        adapter.notifyDataSetChanged();

                        // Once the last real page is gone only blanks are left, so control goes
                        // back to the main screen with result 1005.
                        if (pageItems.size() <= 0) {
                            returnToMain();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(a);
    }

    private void loadPages() {
        pageItems = new ArrayList<>();
        PageListBean pageListBean = ((MyApplication) getApplication()).getPageListBean();
        if (pageListBean != null && pageListBean.getList() != null) {
            List<PageitemBean> pageList = pageListBean.getList();
            // Copied into a separate list, so removals here and in deleteStoredPage act on two
            // lists at matching indexes.
            pageItems.addAll(pageList);
        }
        arrangePages(pageItems);
    }

    private void arrangePages(List<PageitemBean> pageItems) {
        // set page id's to be positional
        List<PageitemBean> tempPageBeans = new ArrayList<>();
        for (int i = 0; i < pageItems.size(); i++) {
            PageitemBean pageItem = pageItems.get(i);
            pageItem.setId(i);
            tempPageBeans.add(pageItem);
        }

        // pad with blank items so the last page of four is full
        if (tempPageBeans.size() % 4 != 0) {
            // With 5 pages, 5 % 4 is 1, so 3 blanks are added to reach 8; a multiple of four gets
            // none. Each blank is flagged null and given the fixed icon URL.
            int blanksNeeded = 4 - tempPageBeans.size() % 4;
            for (int i = 0; i < blanksNeeded; i++) {
                PageitemBean pageItem = new PageitemBean();
                pageItem.setNull(true);
                pageItem.setHostUrlIcon("https://12345.1234.1234");
                tempPageBeans.add(pageItem);
            }
        }

        // rearrange using 4 page box
        // TopLeft = 0, 4, 8, 12, 16, etc.
        // TopRight = 1, 5, 9, 13, 17, etc.
        // BottomLeft = 2, 6, 10, 14, 18, etc.
        // BottomRight = 3, 7, 11, 15, 19, etc.
        adapterItems.clear();
        List<PageitemBean> topLeftPages = new ArrayList<>();
        List<PageitemBean> topRightPages = new ArrayList<>();
        List<PageitemBean> bottomLeftPages = new ArrayList<>();
        List<PageitemBean> bottomRightPages = new ArrayList<>();

        // With 8 items, topLeft gets 0 and 4, topRight 1 and 5, bottomLeft 2 and 6, bottomRight 3
        // and 7.
        for (int i = 0; i < tempPageBeans.size(); i++) {
            if (i % 4 == 0) {
                topLeftPages.add(tempPageBeans.get(i));
            } else if (i % 4 == 1) {
                topRightPages.add(tempPageBeans.get(i));
            } else if (i % 4 == 2) {
                bottomLeftPages.add(tempPageBeans.get(i));
            } else if (i % 4 == 3) {
                bottomRightPages.add(tempPageBeans.get(i));
            }
        }
        // add them to adapter items list in the right order
        for (int i = 0; i < topLeftPages.size(); i++) {
            // Each group is added as bottom-left, bottom-right, top-left, top-right, so the 8
            // items above enter the adapter as 2,3,0,1,6,7,4,5; the four lists are equal in length
            // because padding made the total a multiple of four.
            adapterItems.add(bottomLeftPages.get(i));
            adapterItems.add(bottomRightPages.get(i));
            adapterItems.add(topLeftPages.get(i));
            adapterItems.add(topRightPages.get(i));
        }
    }

    private void removePage(int adapterIndex, int pageIndex) {
        // remove(int) drops by position; pageIndex is the page's id, which equals its index after
        // the last arrangePages. When no pages remain adapterItems is not rebuilt and keeps only
        // blanks.
        pageItems.remove(pageIndex);
        adapterItems.remove(adapterIndex);
        if (pageItems.size() > 0) {
            arrangePages(pageItems);
        }

        // remove page from storage
        deleteStoredPage(pageIndex);
    }

    /**
     * Removes by index from the application's stored list and stores it back; with no stored bean
     * or list nothing changes. Callers pass the index they also remove from pageItems, keeping the
     * two aligned.
     */
    private void deleteStoredPage(int id) {
        PageListBean pageListBean = ((MyApplication) getApplication()).getPageListBean();
        if (pageListBean != null && pageListBean.getList() != null) {
            List<PageitemBean> pageList = pageListBean.getList();
            pageList.remove(id);
            pageListBean.setList(pageList);
            ((MyApplication) getApplication()).setPageListBean(pageListBean);
        }
    }

    private void openPage(int id, int adapterIndex) {
        // remove page from storage
        deleteStoredPage(id);

        // pageItems still holds the page here because storage and pageItems are separate lists; it
        // is read before being removed below.
        Intent main = new Intent(PageListActivity.this, MainActivity.class);
        main.putExtra("mainFragmentID", pageItems.get(id).getPos());
        // Concatenating with an empty string makes a String extra, turning a null URL or title
        // into the text null.
        main.putExtra("webUrl", "" + pageItems.get(id).getUrl());
        main.putExtra("title", "" + pageItems.get(id).getTitle());
        main.putExtra("history", true);
        main.putExtra("addnew", true);

        // 1008 reports a chosen page; the extras carry its fragment position, URL and title.
        setResult(1008, main);

        pageItems.remove(id);
        if (adapterIndex != -1) {
            adapterItems.remove(adapterIndex);
        }
        finish();
    }

    /**
     * Fades the given view, here the whole grid. Only when the fade ends does it empty both lists,
     * drop the stored bean and finish with 1008 and fragment 0, with no URL.
     */
    private void clearAllPages(View v) {
        Animation a = AnimationUtils.loadAnimation(this, R.anim.pagealpha);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pageItems.clear();
                adapterItems.clear();
                adapter.notifyDataSetChanged();
                // delete page list
                ((MyApplication) getApplication()).setPageListBean(null);
                Intent main = new Intent(PageListActivity.this, MainActivity.class);
                main.putExtra("mainFragmentID", 0);
                main.putExtra("addnew", true);

                setResult(1008, main);
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(a);
    }

    /**
     * Used by the add button and after the last deletion; it returns 1005 with fragment 0 and
     * addnew, unlike the 1008 used when a page is opened or all are cleared.
     */
    private void returnToMain() {
        Intent main = new Intent(PageListActivity.this, MainActivity.class);
        main.putExtra("mainFragmentID", 0);
        main.putExtra("addnew", true);

        setResult(1005, main);
        finish();
    }
}
