/*
 * Hosts a two-page ViewPager, bookmarks at index 0 and browsing history at index 1, with a tab bar
 * and a header whose controls change with the page and with the bookmark edit mode. currentTab is
 * the shared page index: tab taps set it and call onTabChanged, while swipes reach onTabChanged
 * through onPageSelected. editMode and allSelected describe the bookmark page's selection state;
 * updateEditBar and setAllSelected redraw the header from them, and refreshSelection pushes
 * allSelected into BookMarksFragment. Deleting bookmarks goes through a confirmation popup, and
 * clearing history is a two-tap sequence on the clear control.
 */
package com.beltefen.adupsbrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.adapter.MyVpFragmentAdapter;
import com.beltefen.adupsbrowser.callback.ConfirmCallback;
import com.beltefen.adupsbrowser.popup.DeleteConfirmPopup;
import com.beltefen.adupsbrowser.database.DownloadDbHelper;
import com.beltefen.adupsbrowser.myFragment.BookMarksFragment;
import com.beltefen.adupsbrowser.myFragment.HistoryBrowseFragment;
import com.beltefen.adupsbrowser.service.DownloadService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import mobilebrowser.explore.web.R;

public class BookMarks_HistroyActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private TextView bookMarksTab, historyTab;  //两个选项卡
    private ImageView bookMarksLine, historyLine;  //选中是下面的线
    private RelativeLayout bookMarksLayout, historyLayout; //两个选项卡的布局
    private int currentTab = 0; //当前是哪个选项卡
    private ImageView selectAllImg, backImg, clearAllImg;   //clearAllImg 清除所有记录的图标
    private LinearLayout selectAllLayout, deleteTextLayout; //deleteTextLayout 长按清除所有记录改变为删除的布局
    private Button cancelButton, deleteButton; //长按编辑状态下的取消和删除按钮
    private RelativeLayout deleteLayout, clearAllLayout;  //长按编辑状态下的布局和清除所有记录的布局
    /**
     * 取的当前页面的状态，是否是长按编辑状态
     */
    private boolean editMode = false;
    /**
     * Whether select-all is on for the bookmark page; setAllSelected and the select-all tap keep
     * selectAllImg in step with it.
     */
    private boolean allSelected = false;

    /**
     * Built in initViews from a list whose order every cast in this class relies on: getItem(0) is
     * treated as BookMarksFragment and getItem(1) as HistoryBrowseFragment.
     */
    MyVpFragmentAdapter pagerAdapter;

    /**
     * 初始化各项控件
     */
    private void initViews() {
        viewPager = findViewById(R.id.viewFlipper);
        bookMarksTab = findViewById(R.id.bookMarks_tv);
        historyTab = findViewById(R.id.history_tv);
        bookMarksLine = findViewById(R.id.line_bookmark_img);
        historyLine = findViewById(R.id.line_history_img);
        bookMarksLayout = findViewById(R.id.bookMarks_layout);
        historyLayout = findViewById(R.id.history_layout);
        selectAllImg = findViewById(R.id.select_all_img);
        selectAllLayout = findViewById(R.id.select_all_Layout);
        backImg = findViewById(R.id.back_img);
        deleteLayout = findViewById(R.id.delete_layout);
        cancelButton = findViewById(R.id.cancel_btn);
        deleteButton = findViewById(R.id.delete_btn);
        clearAllLayout = findViewById(R.id.history_clearAll);
        clearAllImg = findViewById(R.id.history_clearAll_img);
        deleteTextLayout = findViewById(R.id.deleteText_btn);

        List<Fragment> listFragmens = new ArrayList<Fragment>();
        //第一页为书签列表
        listFragmens.add(new BookMarksFragment());
        //第二页为历史记录列表
        listFragmens.add(new HistoryBrowseFragment());

        pagerAdapter = new MyVpFragmentAdapter(getSupportFragmentManager(), listFragmens);
        viewPager.setAdapter(pagerAdapter);
        // currentTab is still 0 here, so the screen opens on bookmarks, and updateTabs and
        // updateEditBar then draw the matching tab bar and header.
        viewPager.setCurrentItem(currentTab);
        updateTabs();
        updateEditBar();
    }

    /**
     * 设置长按编辑布局的的相关显示
     */
    private void updateEditBar() {
        // The edit bar and select-all control exist only for the bookmark page; on history the
        // back arrow and the clear-all control show instead.
        if (currentTab == 0) { //选项卡切换到第一页
            if (editMode) {      //长按进入编辑状态
                backImg.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                selectAllLayout.setVisibility(View.VISIBLE);
            } else { //未长按进入编辑状态
                backImg.setVisibility(View.VISIBLE);
                deleteLayout.setVisibility(View.GONE);
                selectAllLayout.setVisibility(View.GONE);
            }
            clearAllLayout.setVisibility(View.GONE);
        } else {  //选项卡切换到第二页
            // Switching to history always resets the clear control to its icon state, which
            // cancels a half-finished clear-all tap sequence.
            backImg.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.GONE);
            clearAllLayout.setVisibility(View.VISIBLE);
            clearAllImg.setVisibility(View.VISIBLE);
            deleteTextLayout.setVisibility(View.GONE);

        }
    }

    /**
     * history和bookmark选项卡的状态更新
     */
    private void updateTabs() {
        // Also sets clearAllLayout the same way updateEditBar does for each tab, so the two
        // methods agree whichever runs last.
        if (currentTab == 0) {
            bookMarksTab.setTextColor(getResources().getColor(R.color.color_popMenu_text));
            historyTab.setTextColor(getResources().getColor(R.color.bookmark_history));
            bookMarksLine.setVisibility(View.VISIBLE);
            historyLine.setVisibility(View.GONE);
            clearAllLayout.setVisibility(View.GONE);

        } else {
            historyTab.setTextColor(getResources().getColor(R.color.color_popMenu_text));
            bookMarksTab.setTextColor(getResources().getColor(R.color.bookmark_history));
            bookMarksLine.setVisibility(View.GONE);
            historyLine.setVisibility(View.VISIBLE);
            clearAllLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Redraws the header, then on the bookmark page passes allSelected and the force flag to
     * BookMarksFragment.selectAll; on history it only redraws. The select-all tap passes true and
     * exitEditMode passes false.
     */
    private void refreshSelection(boolean force) {
        updateEditBar();
        switch (currentTab) {
            case 0:
                BookMarksFragment pageFragment = (BookMarksFragment) pagerAdapter.getItem(currentTab);
                pageFragment.selectAll(allSelected, force);
                break;
            default:
                break;
        }
    }

    private void bindListeners() {
        selectAllLayout.setOnClickListener(this);
        backImg.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        clearAllLayout.setOnClickListener(this);
        bookMarksLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A tab tap has already run onTabChanged, whose setCurrentItem lands here.
                if (currentTab != position) {
                    currentTab = position;
                    onTabChanged();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Called after currentTab has been set; it reloads bookmarks, or for history first drops
     * bookmark edit mode and selection and then refreshes history, and logs the switch as a
     * MobclickAgent event. Its setCurrentItem call triggers onPageSelected, which then does
     * nothing because currentTab already matches.
     */
    private void onTabChanged() {
        if (currentTab == 0) {  //切换到书签列表
            BookMarksFragment pageFragment = (BookMarksFragment) pagerAdapter.getItem(currentTab);
            pageFragment.reload();
            MobclickAgent.onEvent(this, "Home_Bookmark");
        } else {     //切换到历史数据列表
            // Index 0 is used explicitly because currentTab now points at history.
            BookMarksFragment pageFragment = (BookMarksFragment) pagerAdapter.getItem(0);
            editMode = false;
            // Clears both the select-all icon and the fragment's selection, so returning to
            // bookmarks starts outside edit mode.
            setAllSelected(false);
            pageFragment.selectAll(false, false);

            HistoryBrowseFragment historyFragment = (HistoryBrowseFragment) pagerAdapter.getItem(currentTab);
            historyFragment.refreshHistory();
            MobclickAgent.onEvent(this, "Home_History");
        }
        updateEditBar();
        viewPager.setCurrentItem(currentTab);
        updateTabs();
    }

    /**
     * 退出长按编辑状态（可以点击取消或删除）
     */
    private void exitEditMode() {
        // The flags are reset before refreshSelection so the redrawn bar hides the edit controls
        // and the fragment is told to deselect all without forcing.
        allSelected = false;
        editMode = false;
        selectAllLayout.setVisibility(View.GONE);
        refreshSelection(false);
        setAllSelected(false);
    }

    private void confirmDelete() {
        // Acts only on the bookmark page and only when at least one item is selected; with zero
        // selected the tap does nothing.
        if (currentTab == 0) {
            final BookMarksFragment bookMarksFragment = (BookMarksFragment) pagerAdapter.getItem(currentTab);
            String tipString1 = getString(R.string.bookmarks_select1);
            String tipString3 = bookMarksFragment.getSelectedCount() + "";
            String tipString2 = getString(R.string.bookmarks_select2);
            if (bookMarksFragment.getSelectedCount() > 0) {
                // Example: a count of 3 after a first string of length 6 colors the span from 6 to
                // 7, covering just the number between the two strings.
                SpannableStringBuilder ssb = new SpannableStringBuilder(tipString1 + tipString3 + tipString2);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bookmark_edtColor)),
                        tipString1.length(), (tipString1 + tipString3).length(),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);  //给选中的个数设置颜色
                new DeleteConfirmPopup(this, ssb, new ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        bookMarksFragment.deleteSelected();
                        // Edit mode is left only if everything was selected; after a partial
                        // delete the user stays in edit mode.
                        if (allSelected) {
                            exitEditMode();
                        }
                    }
                }).showAt(selectAllLayout);
            }
        }
    }

    /**
     * Slides deleteTextLayout horizontally from startX to endX pixel offsets over 500 ms, and the
     * overshoot interpolator carries it past endX and back; the clear-all tap uses 300 to 20.
     */
    public void animateDeleteLayout(float startX, float endX) {
        final TranslateAnimation deleteAnimation = new TranslateAnimation(startX, endX, 0, 0);
        deleteAnimation.setInterpolator(new OvershootInterpolator());

        deleteAnimation.setDuration(500);
        deleteAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        deleteTextLayout.startAnimation(deleteAnimation);
    }

    /**
     * Public entry for switching bookmark edit mode; the header is redrawn right away.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        updateEditBar();
    }

    /**
     * Updates only the flag and its icon; unlike refreshSelection it does not change the
     * fragment's selection.
     */
    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        if (this.allSelected) {
            selectAllImg.setBackgroundResource(R.drawable.bookmarks_select);
        } else {
            selectAllImg.setBackgroundResource(R.drawable.bookmarks_unselect);
        }
    }


    @Override
    public void onClick(View clickView) {
        switch (clickView.getId()) {
            case R.id.bookMarks_layout:
                currentTab = 0;
                this.onTabChanged();
                break;
            case R.id.select_all_Layout: {
                // Same flag and icon change as setAllSelected, followed by refreshSelection(true)
                // so the fragment applies it.
                if (!allSelected) {
                    allSelected = true;
                    selectAllImg.setBackgroundResource(R.drawable.bookmarks_select);
                } else {
                    allSelected = false;
                    selectAllImg.setBackgroundResource(R.drawable.bookmarks_unselect);
                }
                refreshSelection(true);
                break;
            }
            case R.id.history_layout: {
                currentTab = 1;
                this.onTabChanged();
                break;
            }

            case R.id.history_clearAll: {
                // First tap: the icon is visible, so it is swapped for the delete text, which
                // slides in from the right. Second tap: marks the history fragment as clearable
                // and plays its exit animation once, then restores the icon.
                if (clearAllImg.getVisibility() == View.VISIBLE) {
                    clearAllImg.setVisibility(View.GONE);
                    deleteTextLayout.setVisibility(View.VISIBLE);
                    animateDeleteLayout(300, 20);
                } else {
                    HistoryBrowseFragment historyFragment = (HistoryBrowseFragment) pagerAdapter.getItem(currentTab);
                    if (!historyFragment.canClear) {
                        historyFragment.canClear = true;
                        historyFragment.playListExitAnimation();
                    }
                    clearAllImg.setVisibility(View.VISIBLE);
                    deleteTextLayout.setVisibility(View.GONE);
                }
                break;
            }

            case R.id.back_img:
                // Leaving from the history page first calls clearHistory on the fragment; result
                // code 1003 with a MainActivity intent is returned from either page.
                if (currentTab == 1) {
                    HistoryBrowseFragment historyFragment = (HistoryBrowseFragment) pagerAdapter.getItem(currentTab);
                    historyFragment.clearHistory();
                }
                Intent intent = new Intent(BookMarks_HistroyActivity.this, MainActivity.class);
                setResult(1003, intent);
                finish();
                break;
            case R.id.cancel_btn:
                exitEditMode();
                break;
            case R.id.delete_btn:
                confirmDelete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks_history);
        initViews();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared DownloadDbHelper is closed only when DownloadService.downloadTasks holds no
        // keys, so it stays open while any download task is registered; any exception is printed
        // and ignored.
        try {
            if (!DownloadService.downloadTasks.keySet().iterator().hasNext()) {
                DownloadDbHelper.getInstance(this).close();
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in bookmark edit mode only leaves edit mode and consumes the key; otherwise back
        // finishes without setting the 1003 result that the back arrow sets.
        if (keyCode == KeyEvent.KEYCODE_BACK && editMode && currentTab == 0) {
            exitEditMode();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
