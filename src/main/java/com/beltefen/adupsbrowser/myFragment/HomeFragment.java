/*
 * Shows the browser's start page: a paged grid of bookmark tiles built from region-specific
 * resource arrays plus cached user bookmarks, with buttons for search, open pages, menu and
 * bookmarks. Tile data flows from loadBookmarkData into refreshHomeList, which wraps it in a
 * single HomeListBean and has refreshPages rebuild one MyGridViewFragment per 20 tiles in a
 * ViewPager. The pager adapter holds the same pageFragments list, so clearing and refilling that
 * list and then notifying the adapter is what changes the visible pages. Before most navigation,
 * capturePage snapshots the home layout into slot 0 of the application-wide page list that also
 * drives the page counter.
 */
package com.beltefen.adupsbrowser.myFragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.AddBookMarksActivity;
import com.beltefen.adupsbrowser.BookMarks_HistroyActivity;
import com.beltefen.adupsbrowser.DownloadListActivity;
import com.beltefen.adupsbrowser.MainActivity;
import com.beltefen.adupsbrowser.MyApplication;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.adapter.MyHomeVpFragmentAdapter;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.bean.PageListBean;
import com.beltefen.adupsbrowser.bean.PageitemBean;
import com.beltefen.adupsbrowser.callback.MenuCallback;
import com.beltefen.adupsbrowser.callback.DismissCallback;
import com.beltefen.adupsbrowser.popup.MenuPopup;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.utils.FileUtils;
import com.beltefen.adupsbrowser.view.ChildViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobilebrowser.explore.web.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private LinearLayout firstLoginLayout;
    private TextView firstLoginText;
    private RelativeLayout pageLayout;
    private RelativeLayout menuLayout;
    private RelativeLayout homeLayout;
    private EditText searchEdit;
    private TextView pageNumText;
    private RelativeLayout fragmentLayout;
    private ChildViewPager childViewPager;
    private MyHomeVpFragmentAdapter pagerAdapter;
    private MenuPopup homeMenu;
    /**
     * Holds exactly one element after refreshHomeList runs, and every reader uses index 0, so
     * methods that call get(0) or set(0) need refreshHomeList to have run first.
     */
    private List<HomeListBean> homeListBeans = new ArrayList<>();
    private ArrayList<Fragment> pageFragments = new ArrayList<>();//vp页面列表
    /**
     * Number of pages currently built in pageFragments; totalPages is only the freshly computed
     * target, and setHomeList compares the two to detect a shrink.
     */
    private int pageCount = 0;
    private int totalPages = 0;

    List<String> bookmarkTitles = new ArrayList<>();
    List<String> bookmarkUrls = new ArrayList<>();
    List<String> bookmarkHostIcons = new ArrayList<>();
    List<String> bookmarkUrlIcons = new ArrayList<>();
    /**
     * Time of the last accepted menu click from SystemClock.elapsedRealtime, used to drop repeated
     * taps within one second.
     */
    long lastMenuClickTime = 0;
    /**
     * Starts true so the first capturePage call takes a snapshot; it is set back to true only when
     * MainActivity.addNew is set.
     */
    boolean pageCaptureNeeded = true;

    private void initViews() {
        // 初始化控件
        searchEdit = rootView.findViewById(R.id.goSearch_edt);
        pageLayout = rootView.findViewById(R.id.page_layout);
        menuLayout = rootView.findViewById(R.id.menu_layout);
        homeLayout = rootView.findViewById(R.id.home_layout);
        pageNumText = rootView.findViewById(R.id.pageNum_tv);
        fragmentLayout = rootView.findViewById(R.id.homeFragment_layout);
        childViewPager = rootView.findViewById(R.id.childViewPager);
        firstLoginLayout = rootView.findViewById(R.id.home_first_login_layout);
        firstLoginText = rootView.findViewById(R.id.home_first_login_tv);

        // An empty or missing "first_in" value marks the first launch; the flag is written right
        // away so the hint shows once.
        if (TextUtils.isEmpty(BeanCache.getString(getContext(), "first_in"))) {
            firstLoginLayout.setVisibility(View.VISIBLE);
            firstLoginText.setText(getString(R.string.toast_first_home));

            BeanCache.putString(getContext(), "first_in", "first out");

            // The background thread waits three seconds, then posts the hide back to the view so
            // the visibility change runs on the UI thread; an interrupt only shortens the wait.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    firstLoginLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            firstLoginLayout.setVisibility(View.GONE);
                        }
                    });

                }
            }).start();

        } else {
            firstLoginLayout.setVisibility(View.GONE);
        }


    }

    private void loadBookmarkData() {
        Resources res = getResources();
        // Only regions 0 and 1 load arrays; any other value leaves the four lists as they were,
        // which on a new fragment means empty lists and no built-in tiles.
        int region = UrlUtils.getInt(getContext(), "REGION");
        String[] mTitles;
        String[] mUrls;
        String[] mHostIcons;
        String[] mUrlIcons;
        if(region == 0) {

            mTitles = res.getStringArray(R.array.bookMarks_title);
            mUrls = res.getStringArray(R.array.bookMarks_url);
            mHostIcons = res.getStringArray(R.array.bookMarks_hostUrlIcon);
            mUrlIcons = res.getStringArray(R.array.bookMarks_UrlIcon);

            // Arrays.asList gives fixed-size lists backed by the resource arrays; they are only
            // read by index here.
            this.bookmarkTitles = Arrays.asList(mTitles);
            this.bookmarkUrls = Arrays.asList(mUrls);
            this.bookmarkHostIcons = Arrays.asList(mHostIcons);
            this.bookmarkUrlIcons = Arrays.asList(mUrlIcons);
        } else if (region == 1){

            mTitles = res.getStringArray(R.array.bookMarks_title1);
            mUrls = res.getStringArray(R.array.bookMarks_url1);
            mHostIcons = res.getStringArray(R.array.bookMarks_hostUrlIcon1);
            mUrlIcons = res.getStringArray(R.array.bookMarks_UrlIcon1);

            this.bookmarkTitles = Arrays.asList(mTitles);
            this.bookmarkUrls = Arrays.asList(mUrls);
            this.bookmarkHostIcons = Arrays.asList(mHostIcons);
            this.bookmarkUrlIcons = Arrays.asList(mUrlIcons);
        }
    }

    private void refreshHomeList() {
        List<HomeBean> mList = new ArrayList<HomeBean>();
        // Walks the titles list and indexes the other three lists by the same position, so all
        // four resource arrays must be at least as long as the titles array.
        for (int i = 0; i < bookmarkTitles.size(); i++) {
            HomeBean homeBean = new HomeBean();
            homeBean.setTitle(bookmarkTitles.get(i));
            homeBean.setHomeUrl(bookmarkUrls.get(i));
            homeBean.setHostUrlIcon(bookmarkHostIcons.get(i));
            homeBean.setUrlIcon(bookmarkUrlIcons.get(i));
            mList.add(homeBean);
        }

        // User-added bookmarks from the "Home" cache are appended after the built-in ones, so
        // built-in tiles always come first.
        HomeListBean cachedHomeListBean = BeanCache.load(getContext(), "Home");
        if (cachedHomeListBean != null) {
            mList.addAll(cachedHomeListBean.getList());
        }
        // A trailing "add" tile is appended only while there are fewer than 100 tiles, e.g. 99
        // tiles become 100, while 100 tiles stay at 100 with no add tile.
        if (mList.size() < 100) {
            HomeBean homeBean = new HomeBean();
            homeBean.setAddPos(true);
            homeBean.setTitle("add");
            mList.add(homeBean);
        }

        homeListBeans.clear();
        HomeListBean mBookMarksBean = new HomeListBean();
        mBookMarksBean.setList(mList);
        homeListBeans.add(mBookMarksBean);

        refreshPages();
    }

    private void bindListeners() {
        pageLayout.setOnClickListener(this);
        menuLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        searchEdit.setOnClickListener(this);
        // The adapter receives the pageFragments list itself, which is why refreshPages and
        // setHomeList change pages by editing that list and calling notifyDataSetChanged.
        pagerAdapter = new MyHomeVpFragmentAdapter(getChildFragmentManager(), pageFragments);
        childViewPager.setAdapter(pagerAdapter);

        childViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On each page change, the newly selected grid fragment gets the current
                // HomeListBean so it shows the latest tiles and delete-mode flag.
                childViewPager.setCurrentItem(position);
                MyGridViewFragment gridViewFragment = (MyGridViewFragment) pagerAdapter.getItem(position);
                gridViewFragment.setHomeList(homeListBeans.get(0));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The ChildViewPager reports this gesture through DismissCallback.onCancel, which here
        // opens the bookmarks screen.
        childViewPager.setUpListener(new DismissCallback() {
            @Override
            public void onCancel() {
                openBookmarks();
            }
        });

        // A tap on the home layout outside the grid leaves delete mode.
        fragmentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDeleteMode();
            }
        });
    }

    // 20 items per page
    private void computeTotalPages() {
        // Rounds up the division by 20, e.g. 41 tiles give 41/20 = 2 plus 1 for the remainder, so
        // 3 pages; 40 tiles give 2 pages and 0 tiles give 0 pages.
        int allCount = homeListBeans.get(0).getList().size();
        int num = allCount / 20;
        totalPages = num + (homeListBeans.get(0).getList().size() % 20 == 0 ? 0 : 1);
    }

    private void openBookmarks() {
        Intent intent = new Intent(getActivity(), BookMarks_HistroyActivity.class);
        intent.putExtra("isGoLoad", true);
        // Request code 1001; onActivityResult dispatches on the result code instead, so any
        // started activity that returns 1002 or 1007 is handled the same way.
        startActivityForResult(intent, 1001);
    }

    /**
     * Discards every page fragment and creates fresh ones for each page index; pagerAdapter must
     * already exist, which onCreateView guarantees by calling bindListeners before any refresh.
     */
    public void refreshPages() {
        computeTotalPages();
        pageCount = totalPages;
        pageFragments.clear();

        for (int i = 0; i < pageCount; i++) {
            MyGridViewFragment gridViewFragment = MyGridViewFragment.newInstance(homeListBeans.get(0), i);
            pageFragments.add(gridViewFragment);
        }
        //刷新adapter
        pagerAdapter.notifyDataSetChanged();
    }

    public void showMenu(View view) {
        MobclickAgent.onEvent(getContext(), "Home_Menu");
        // Dismisses an existing popup before a new one replaces the reference, so only one menu
        // instance is kept.
        if (homeMenu != null) {
            homeMenu.dismiss();
        }

        homeMenu = new MenuPopup(getActivity(), new MenuCallback() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onAddMark() {
                Intent intent = new Intent(getActivity(), AddBookMarksActivity.class);
                startActivity(intent);
            }

            @Override
            public void onOpenBookmarks() {
                openBookmarks();
            }

            @Override
            public void onDownload() {
                MobclickAgent.onEvent(getActivity(), "Menu_Down");
                Intent intent = new Intent(getActivity(), DownloadListActivity.class);
                startActivity(intent);
            }

        });
        homeMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // When the menu closes, the activity window alpha is reset to 1f so the window is
                // fully opaque again.
                WindowManager.LayoutParams lp = getActivity().getWindow()
                        .getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);

            }
        });
        // The popup was just created, so this check passes and the menu is shown at the tapped
        // view.
        if (!homeMenu.isShowing()) {
            homeMenu.showAt(view);
        }
    }

    /**
     * Stores the updated list in slot 0 and rebuilds pages only when the page count shrank, e.g.
     * deleting one tile from 21 drops totalPages from 2 to 1; a growth in pages is left for
     * refreshPages.
     */
    public void setHomeList(final HomeListBean homeListBean, int curPage) {
        // Locks on the Context object, so other code synchronizing on the same context cannot
        // interleave with this update.
        synchronized (getContext()) {
            homeListBeans.set(0, homeListBean);
            computeTotalPages();
            if (pageCount > this.totalPages) { //改变了页面数量
                pageCount = this.totalPages;
                pageFragments.clear();
                for (int i = 0; i < pageCount; i++) {
                    MyGridViewFragment gridViewFragment = MyGridViewFragment.newInstance(homeListBeans.get(0), i);
                    pageFragments.add(gridViewFragment);
                }
                //刷新adapter
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updatePageNumber() {
        PageListBean pageListBean = ((MyApplication)getActivity().getApplication()).getPageListBean();
        if (pageListBean != null && pageListBean.getList() != null && pageListBean.getList().size() > 0) {
            // When MainActivity has a new page pending, the counter shows one more than the stored
            // pages, e.g. 3 stored pages show "4"; a null or empty list always shows "1".
            if (((MainActivity) getActivity()).addNew) {
                pageNumText.setText("" + (pageListBean.getList().size() + 1));
            } else {
                pageNumText.setText("" + pageListBean.getList().size());
            }
        } else {
            pageNumText.setText("1");
        }
    }

    /**
     * Returns true when delete mode was active so a caller can treat the event as handled; with no
     * adapter yet it still returns true but leaves the flag set.
     */
    public boolean exitDeleteMode() {
        HomeListBean mmHomeListBean = homeListBeans.get(0);

        if (mmHomeListBean.isGodelete()) {
            if (pagerAdapter != null) {
                mmHomeListBean.setGodelete(false);
                homeListBeans.set(0, mmHomeListBean);
                pagerAdapter.notifyDataSetChanged();
            }
            return true;
        } else {
            return false;
        }
    }

    public void capturePage() {
        // A pending new page forces a fresh snapshot even if one was already taken.
        if (((MainActivity)getActivity()).addNew) {
            pageCaptureNeeded = true;
        }
        if (pageCaptureNeeded) {
            // Draws the current home layout into a bitmap that becomes the thumbnail for the home
            // entry in the page list.
            Bitmap pageCapture = FileUtils.viewToBitmap(fragmentLayout);
            PageListBean pageListBean = ((MyApplication)getActivity().getApplication()).getPageListBean();
            if (pageListBean != null && pageListBean.getList() != null) {
                List<PageitemBean> mlastList = pageListBean.getList();
                pageListBean.setPos(0);
                pageListBean.setPageView(pageCapture);
                pageListBean.setTitle(getString(R.string.home));

                PageitemBean item = new PageitemBean();
                item.setPageView(pageCapture);
                item.setPos(0);
                item.setTitle(getString(R.string.home));
                // With a new page pending, the home snapshot is inserted at the front and existing
                // entries shift back; otherwise it replaces entry 0, or is added when the list is
                // empty.
                if (((MainActivity)getActivity()).addNew) {
                    mlastList.add(0, item);
                } else {
                    if (mlastList.size() <= 0) {
                        mlastList.add(item);
                    } else {
                        mlastList.set(0, item);
                    }
                }
                pageListBean.setList(mlastList);

            } else {
                // With no page list yet, or one with a null list, a new one is built holding only
                // the home entry.
                pageListBean = new PageListBean();
                pageListBean.setPos(0);
                pageListBean.setPageView(pageCapture);
                pageListBean.setTitle(getString(R.string.home));

                List<PageitemBean> mlastList = new ArrayList<PageitemBean>();
                PageitemBean item = new PageitemBean();
                item.setPageView(pageCapture);
                item.setPos(0);
                item.setTitle(getString(R.string.home));
                mlastList.add(item);

                pageListBean.setList(mlastList);
            }

            ((MyApplication)getActivity().getApplication()).setPageListBean(pageListBean);
            ((MainActivity)getActivity()).addNew = false;
            // Clearing both flags means later clicks reuse the existing snapshot until addNew is
            // set again.
            pageCaptureNeeded = false;
        }

    }

    /**
     * Always reports the back press as handled, so the activity does not apply its own back
     * behaviour while this fragment handles it.
     */
    public boolean handleBack() {
        onBack();
        return true;
    }

    public void onBack() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1002 forwards the returned extras to MainActivity fragment index 1, and result
        // 1007 reloads the tiles so bookmark changes appear.
        switch (resultCode) {
            case 1002:
                ((MainActivity) getActivity()).showFragmentWithArgs(1, data.getExtras());
                break;
            case 1007:
                refreshHomeList();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goSearch_edt:
            case R.id.search_layout: // 点击搜索框
                ((MainActivity) getActivity()).showFragmentWithBackAndRefresh(2, 0, true);
                capturePage();
                break;
            case R.id.page_layout:
                capturePage();
                ((MainActivity)getActivity()).openPageList();
                break;
            case R.id.menu_layout:
                capturePage();

                long nowTime = SystemClock.elapsedRealtime();
                // Only clicks more than 1000 ms apart open the menu, e.g. a click at 5000 ms
                // followed by one at 5600 ms is ignored, but the snapshot above is still taken.
                if (nowTime - lastMenuClickTime > 1000) {
                    lastMenuClickTime = SystemClock.elapsedRealtime();
                    showMenu(view);
                }


                break;
            case R.id.home_layout:
                capturePage();
                openBookmarks();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bookmark data is loaded before the views, and bindListeners creates the adapter that
        // later refreshes need; the first tile list is built in onResume.
        rootView = inflater.inflate(R.layout.home_fragment, container, false);
        loadBookmarkData();
        initViews();
        bindListeners();
        BrowserUtils.init(getContext());
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, the tiles are rebuilt and the page counter refreshed;
        // the pageCount assignment repeats what refreshPages already set.
        if (!hidden) {
            refreshHomeList();
            pageCount = totalPages;
            updatePageNumber();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the tile pages from resources and cache on every resume so bookmarks added
        // elsewhere appear.
        refreshHomeList();
        updatePageNumber();
    }
}
