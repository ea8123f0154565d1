/*
 * Shows the bookmark list of the bookmark/history screen. Default bookmarks come first, read from
 * string-array resources chosen by the stored REGION value. Saved bookmarks from the BeanCache key
 * "BookMarks" follow, sorted with DataTimeComparator. Each saved entry's home flag is recomputed
 * against the "Home" cache so rows can be added to the home navigation list, which is capped at 92
 * entries. The hosting activity calls selectAll, deleteSelected and reload, while the adapter
 * callbacks update selectedCount and the activity's all-selected state. loadBookMarks must run
 * before setupAdapter because the adapter is built over the already filled list.
 */
package com.beltefen.adupsbrowser.myFragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.beltefen.adupsbrowser.BookMarks_HistroyActivity;
import com.beltefen.adupsbrowser.MainActivity;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.adapter.BookmarksAdapter;
import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.callback.BookmarkCallback;
import com.beltefen.adupsbrowser.utils.DataTimeComparator;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.beltefen.adupsbrowser.view.ToastPopup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.web.R;

public class BookMarksFragment extends BaseFragment {
    /**
     * The adapter shares this list. loadBookMarks clears and refills it in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<BookHistoryBean> bookMarks = new ArrayList<>();
    private BookmarksAdapter adapter;
    private ListView bookMarksList;
    private View rootView;
    /**
     * Counts selected non-default entries. It is kept in step by onSelectChange, selectAll and
     * deleteSelected.
     */
    private int selectedCount = 0;

    /**
     * Loads the cached home list, or starts a new one, and builds a HomeBean from the row at
     * position. It replaces any home entry with the same URL or else appends one, then saves the
     * list and marks the row. Example: with 91 entries a new URL becomes the 92nd, so every row is
     * marked as home and further adds are blocked.
     */
    private synchronized void addToHome(int position) {
        HomeListBean homeListBean = null;
        List<HomeBean> homeList = new ArrayList<>();
        homeListBean = BeanCache.load(getContext(), "Home");
        if (homeListBean != null && homeListBean.getList() != null) {
            homeList = homeListBean.getList();
        } else {
            homeListBean = new HomeListBean();
            homeList = new ArrayList<>();
        }
        BookHistoryBean historyBrowseBean = bookMarks.get(position);
        HomeBean homeBean = new HomeBean();
        homeBean.setTitle(historyBrowseBean.getTitle());
        homeBean.setHomeUrl(historyBrowseBean.getUrl());
        homeBean.setHostUrlIcon(historyBrowseBean.getHostUrlIcon());
        homeBean.setUrlIcon(historyBrowseBean.getUrlIcon());
        // At 92 or more entries it returns before anything is changed, saved or toasted, so the
        // list never grows past the cap.
        if(homeList.size()>=92)
        {
            return;
        }
        boolean isHomeAdd = true;
        for (int i = 0;i < homeList.size(); i++) {
            // Matching by URL means re-adding a known URL overwrites that entry's title and icons
            // instead of creating a duplicate.
            if (homeList.get(i).getHomeUrl().equals(historyBrowseBean.getUrl())) {
                homeList.set(i,homeBean);
                isHomeAdd = false;
                break;
            }
        }
        if (isHomeAdd) {
            homeList.add(homeBean);
        }
        homeListBean.setList(homeList);
        showToast(getString(R.string.toast_added_navigation));
        BeanCache.save(getContext(), "Home", homeListBean);
        // saveBookMarkHome persists the flag for saved bookmarks only. The in-memory flags set
        // below are what the adapter shows.
        saveBookMarkHome(position);
        // A full list marks every row as home, which mirrors loadBookMarks, where a list of 92 or
        // more entries marks all saved bookmarks as home.
        if(homeList.size()>=92)
        {
            for(int i=0;i<bookMarks.size();i++)
            {
                bookMarks.get(i).setHome(true);
            }
        }else
        {
            bookMarks.get(position).setHome(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 在收藏夹记录中保存已添加到首页的状态
     *
     * @param position
     */
    private void saveBookMarkHome(int position) {
        // Rows 0 to 7 come from resources, so only later positions are looked up by URL in the
        // "BookMarks" cache. The whole group is then written back under the same key.
        if (position >7) {
            HistoryBrowseGroupBean bookMarkListBean = BeanCache.load(getContext(), "BookMarks");
            if (bookMarkListBean != null) {
                LinkedHashMap<String, BookHistoryBean> hashMapListBean = bookMarkListBean.getListLinkedmap();
                if (hashMapListBean.containsKey(bookMarks.get(position).getUrl())) {
                    BookHistoryBean storedBookmark = hashMapListBean.get(bookMarks.get(position).getUrl());
                    storedBookmark.setHome(true);
                    hashMapListBean.put(bookMarks.get(position).getUrl(), storedBookmark);
                    bookMarkListBean.setListLinkedmap(hashMapListBean);
                    BeanCache.save(getContext(), "BookMarks", bookMarkListBean);
                }
            }
        }
    }

    /**
     * Clears the bookmark flag on the browsing-history entry whose URL matches the row at
     * position. It reads bookMarks.get(position), so it must run before that row is removed.
     * deleteSelected calls it first for that reason.
     */
    private void clearHistoryBookMark(int position) {
        HistoryBrowseGroupBean historyBrowseBean = BeanCache.load(getContext(), "HistoryBrowse");
        if (historyBrowseBean != null) {
            try {
                LinkedHashMap<String, BookHistoryBean> hashMapListBean = historyBrowseBean.getListLinkedmap();
                if (hashMapListBean.containsKey(bookMarks.get(position).getUrl())) {
                    BookHistoryBean historyEntry = hashMapListBean.get(bookMarks.get(position).getUrl());
                    historyEntry.setBookMarks(false);
                    hashMapListBean.put(bookMarks.get(position).getUrl(), historyEntry);
                    historyBrowseBean.setListLinkedmap(hashMapListBean);
                    BeanCache.save(getContext(), "HistoryBrowse", historyBrowseBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindViews() {
        bookMarksList = rootView.findViewById(R.id.bookMarks_list);
    }

    private void setupAdapter() {
        adapter = new BookmarksAdapter(getActivity(), bookMarks, new BookmarkCallback() {
            @Override
            public void onBookmarkClick(int position, String url, String title) {
                // Navigation URLs also log an analytics event. The URL and title then go back to
                // MainActivity with result code 1002, together with pagePos 1 and addnew true, and
                // the hosting activity finishes.
                if (BrowserUtils.isNavigationUrl(getContext(), url)) {
                    MobclickAgent.onEvent(getContext(), "Home_navigation_yuejie");
                }
                Bundle bundle = new Bundle();
                bundle.putInt("pagePos", 1);
                bundle.putString("title", title);
                bundle.putString("webUrl", url);
                bundle.putBoolean("addnew", true);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtras(bundle);
                getActivity().setResult(1002, intent);
                getActivity().finish();
            }

            @Override
            public void onAddToHome(int position) {
                // Adds the bookmark to the home list when it is not yet marked as on home.
                if (!bookMarks.get(position).isHome()) {
                    // Rows already marked home are ignored. This covers the default rows and every
                    // row once the home list is full.
                    addToHome(position);
                }
            }

            @Override
            public void onBookmarkLongClick(int position, String url, String title) {
                ((BookMarks_HistroyActivity) getActivity()).setEditMode(true);
            }

            @Override
            public void onSelectChange(int position) {
                // Positions 0 to 7 are never counted. Example: with 12 rows, 4 can be selected, so
                // the fourth selection makes selectedCount 12 - 8 and turns the activity's
                // all-selected state on.
                if (position >7)
                {
                    if(bookMarks.get(position).isSelect())
                    {
                        selectedCount++;
                        // the first 8 default bookmarks cannot be selected
                        if (selectedCount == bookMarks.size() - 8) {
                            ((BookMarks_HistroyActivity) getActivity()).setAllSelected(true);
                        } else {
                            ((BookMarks_HistroyActivity) getActivity()).setAllSelected(false);
                        }
                    }else
                    {
                        if(selectedCount>=0)
                        selectedCount--;
                        ((BookMarks_HistroyActivity) getActivity()).setAllSelected(false);
                    }

                }

            }
        });
        bookMarksList.setAdapter(adapter);
    }

    /**
     * Rebuilds bookMarks from scratch, with default rows first and saved ones after. The four
     * resource arrays for a region are read in parallel by index, so each must be at least as long
     * as the title array. For a REGION value other than 0 or 1 the lists stay empty and no default
     * rows are added.
     */
    private void loadBookMarks() {
        bookMarks.clear();
        Resources res = getResources();
        List<String> titleList = new ArrayList<>();
        List<String> urlList = new ArrayList<>();
        List<String> hostUrlIconList = new ArrayList<>();
        List<String> urlIconList = new ArrayList<>();
        final int type = UrlUtils.getInt(getContext(), "REGION");
        if (type == 0) {
            String[] homeTitle = res.getStringArray(R.array.bookMarks_title);
            String[] homeUrl = res.getStringArray(R.array.bookMarks_url);
            String[] hostUrlIcon = res.getStringArray(R.array.bookMarks_hostUrlIcon);
            String[] urlIcon = res.getStringArray(R.array.bookMarks_UrlIcon);
            titleList = Arrays.asList(homeTitle);
            urlList = Arrays.asList(homeUrl);
            hostUrlIconList = Arrays.asList(hostUrlIcon);
            urlIconList = Arrays.asList(urlIcon);
        } else if (type == 1) {
            String[] homeTitle = res.getStringArray(R.array.bookMarks_title1);
            String[] homeUrl = res.getStringArray(R.array.bookMarks_url1);
            String[] hostUrlIcon = res.getStringArray(R.array.bookMarks_hostUrlIcon1);
            String[] urlIcon = res.getStringArray(R.array.bookMarks_UrlIcon1);
            titleList = Arrays.asList(homeTitle);
            urlList = Arrays.asList(homeUrl);
            hostUrlIconList = Arrays.asList(hostUrlIcon);
            urlIconList = Arrays.asList(urlIcon);
        }
        for (int i = 0; i < titleList.size(); i++) {
            BookHistoryBean historyBrowse = new BookHistoryBean();
            historyBrowse.setTitle(titleList.get(i));
            historyBrowse.setUrl(urlList.get(i));
            historyBrowse.setHostUrlIcon(hostUrlIconList.get(i));
            historyBrowse.setUrlIcon(urlIconList.get(i));
            // Default rows are flagged as bookmarked and already on home, so onAddToHome never
            // adds them.
            historyBrowse.setBookMarks(true);
            historyBrowse.setHome(true);
            bookMarks.add(historyBrowse);
        }
        HistoryBrowseGroupBean bookMarkListBean = BeanCache.load(getContext(), "BookMarks");
        HomeListBean homeListBean = BeanCache.load(getContext(), "Home");
        if (bookMarkListBean != null) {
            try {
                LinkedHashMap<String, BookHistoryBean> hashMapListBean = bookMarkListBean.getListLinkedmap();
                List<BookHistoryBean> list = new ArrayList<>();
                Iterator<Map.Entry<String, BookHistoryBean>> iter = hashMapListBean.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, BookHistoryBean> entry = iter.next();
                    BookHistoryBean val = entry.getValue();
                    // When a home list is cached, the saved home flag is discarded and recomputed.
                    // An empty list leaves it false, a list of 1 to 91 entries sets it only for a
                    // matching URL, and 92 or more sets it for every entry. With no home cache the
                    // saved flag is kept.
                    if (homeListBean != null && homeListBean.getList() != null) {
                        List<HomeBean> homeList = homeListBean.getList();
                        val.setHome(false);
                        if (homeList.size() >0 && homeList.size() < 92) {
                            for (int i = 0; i < homeList.size(); i++) {
                                if (homeList.get(i).getHomeUrl().equals(val.getUrl())) {
                                    val.setHome(true);
                                    break;
                                }
                            }
                        }
                        else if(homeList.size()> 0)
                        {
                            val.setHome(true);
                        }
                    }
                    list.add(val);
                }
                // Sorting before addAll keeps the default rows at the top whatever their dates. An
                // exception while reading the map skips addAll, so only the defaults are shown for
                // that load.
                Collections.sort(list, new DataTimeComparator());
                bookMarks.addAll(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getSelectedCount() {
        return selectedCount;
    }
    /**
     * Needs the fragment to be attached, because it takes the default display from getActivity()
     * to place the popup.
     */
    public void showToast(String toast)
    {
        Display display = getActivity().getWindowManager().getDefaultDisplay();  //获取屏幕
        ToastPopup mToastPopup = ToastPopup.create(getContext(), display, toast, 3);
        mToastPopup.setAnimationStyle(R.style.showPopupAnimation);
        mToastPopup.show();
    }
    /**
     * Sets the select flag only on rows after the first eight, and sets selectedCount to match.
     * For example, selecting with 12 rows gives 4. It also switches the adapter's edit mode, so
     * one call both toggles selection and enters or leaves editing.
     */
    public void selectAll(boolean isSelected, boolean isEditMode) {
        for (int i = 0; i < bookMarks.size(); i++) {
            if (i >7)
            {
                bookMarks.get(i).setSelect(isSelected);
            }

        }
        if (isSelected) {
            selectedCount = bookMarks.size()-8;
        } else {
            selectedCount = 0;
        }
        adapter.setEditMode(isEditMode);
        adapter.notifyDataSetChanged();

    }

    /**
     * 删除选中的收藏夹记录
     * @return 删除的条数
     */
    public String deleteSelected() {

        // For each selected row it removes the URL from the "BookMarks" map and saves after each
        // removal. It then clears the history flag and removes the row. The number removed is
        // returned as a string.
        int selectedSize = 0;
        HistoryBrowseGroupBean bookMarkListBean = BeanCache.load(getContext(), "BookMarks");
        // Walking from the end means removing index i does not shift the rows still to be visited.
        // Walking forward would skip the row after each removal.
        for(int i=bookMarks.size()-1;i>=0;i--)
        {
            BookHistoryBean bean = bookMarks.get(i);
            if (bean.isSelect()) {
                if (bookMarkListBean != null) {
                    try {
                        LinkedHashMap<String, BookHistoryBean> hashMapListBean = bookMarkListBean.getListLinkedmap();
                        if (hashMapListBean.containsKey(bean.getUrl())) {
                            hashMapListBean.remove(bean.getUrl());
                            bookMarkListBean.setListLinkedmap(hashMapListBean);
                            BeanCache.save(getContext(), "BookMarks", bookMarkListBean);
                        }
                        clearHistoryBookMark(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                bookMarks.remove(i);
                selectedSize +=1;
            }
        }
        adapter.notifyDataSetChanged();
        // selectedCount drops by the number of rows removed and is floored at zero. For example, 4
        // selected and 4 removed gives 0.
        selectedCount = selectedCount - selectedSize;
        if (selectedCount <= 0) {
            selectedCount = 0;
        }
        return "" + selectedSize;
    }

    /**
     * Re-reads both caches and refreshes the adapter over the same list object. selectedCount is
     * not reset here.
     */
    public void reload() {
        loadBookMarks();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bookhistory_fragment, container, false);
        // bindViews must run before setupAdapter, which attaches the adapter to the ListView it
        // finds.
        bindViews();

        loadBookMarks();

        setupAdapter();
        BrowserUtils.init(getContext());
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("test", "test");
    }
}
