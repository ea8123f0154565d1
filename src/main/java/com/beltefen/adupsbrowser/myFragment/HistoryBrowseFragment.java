/*
 * Shows the browsing history saved under the cache key "HistoryBrowse" as an expandable list with
 * one group per calendar day. It lets the user open an entry, bookmark it, delete it with a
 * slide-out animation, or wipe the whole history after a list exit animation. loadHistory rebuilds
 * the shared groups and childLists from the cache. Every action that changes data then writes the
 * cache back and calls notifyDataSetChanged on the adapter, which holds the same two list objects.
 * Clearing needs a caller to set canClear to true first; clearHistory resets it afterwards.
 */
package com.beltefen.adupsbrowser.myFragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.beltefen.adupsbrowser.MainActivity;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.adapter.HistoryExpandableAdapter;
import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.utils.BrowserUtils;
import com.beltefen.adupsbrowser.utils.DataTimeComparator;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.beltefen.adupsbrowser.view.ToastPopup;
import com.beltefen.adupsbrowser.callback.HistoryItemCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.web.R;

public class HistoryBrowseFragment extends BaseFragment {
    private View rootView;
    private ExpandableListView historyList;
    private ImageView emptyImage;
    private TextView slideBanView;
    /**
     * Day groups in display order; setupAdapter hands this same list object to the adapter, so it
     * is only ever cleared and refilled, never replaced.
     */
    private List<HistoryBrowseGroupBean> groups = new ArrayList<>();
    /**
     * Parallel to groups: index i holds the entries of group i, and the click and delete callbacks
     * index into it with the adapter's positions.
     */
    private List<List<BookHistoryBean>> childLists = new ArrayList<>();
    private HistoryExpandableAdapter adapter;
    /**
     * Counts the per-row exit animations that have ended during one playListExitAnimation run.
     */
    private int animatedCount = 0;
    /**
     * Gate for clearHistory, set from outside; it is reset to false after a clear, or when there
     * is nothing to clear.
     */
    public boolean canClear = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.historybrowse_fragment, container, false);
        // Views must be bound before setupAdapter, which attaches the adapter to historyList and
        // may expand a group.
        bindViews();
        setupAdapter();
        BrowserUtils.init(getContext());
        return rootView;
    }

    private void bindViews() {
        historyList = rootView.findViewById(R.id.bookMarks_list);
        emptyImage = rootView.findViewById(R.id.gifView);
        slideBanView = rootView.findViewById(R.id.bookMarks_list_BanSliding_tv);
        //去掉GroupView前面的箭头标识
        historyList.setGroupIndicator(null);
        // Once this view is made visible at the start of the exit animation, its listener swallows
        // taps so the rows underneath cannot be used while they animate out.
        slideBanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅消费点击事件
            }
        });

    }

    private void updateEmptyView() {
        // childLists has one entry per day, so an empty history means zero groups here.
        if (childLists.size() <= 0) {
            Glide.with(getContext())
                    .load(R.drawable.history)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(emptyImage);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            emptyImage.setVisibility(View.GONE);
        }
    }

    private void loadHistory() {
        groups.clear();
        childLists.clear();
        // A null result means no history has been saved, so both lists stay empty and only the
        // empty image is shown.
        HistoryBrowseGroupBean historyBrowseGroupBean = BeanCache.load(getContext(), "HistoryBrowse");
        LinkedHashMap<String, List<BookHistoryBean>> maps = new LinkedHashMap<String, List<BookHistoryBean>>();
        if (historyBrowseGroupBean != null) {
            LinkedHashMap<String, BookHistoryBean> listLinkedmap = historyBrowseGroupBean.getListLinkedmap();

            List<BookHistoryBean> sortedList = new ArrayList<>();
            for (Map.Entry<String, BookHistoryBean> entry : listLinkedmap.entrySet()) {
                sortedList.add(entry.getValue());
            }
            // Entries are copied out of the URL-keyed map and ordered by DataTimeComparator before
            // grouping, so groups and the entries inside them follow that comparator's order.
            Collections.sort(sortedList, new DataTimeComparator());

            for (int i = 0; i < sortedList.size(); i++) {
                // getDataTime holds epoch milliseconds as a string; a non-numeric value makes
                // Long.parseLong throw. Entries whose timestamps fall on the same calendar day get
                // the same key.
                String date = UrlUtils.formatDate(Long.parseLong(sortedList.get(i).getDataTime()), "yyyy-MM-dd");
                List<BookHistoryBean> historyBeen = new ArrayList<BookHistoryBean>();
                if (maps.containsKey(date)) {
                    historyBeen.addAll(maps.get(date));
                    historyBeen.add(sortedList.get(i));
                    // Removing before putting moves the day key to the end of the LinkedHashMap's
                    // insertion order; a plain put on an existing key would keep its first
                    // position.
                    maps.remove(date);
                    maps.put(date, historyBeen);
                } else {
                    historyBeen.add(sortedList.get(i));
                    maps.put(date, historyBeen);
                }
            }

            int flag = 0;
            // Each day key becomes one group holding a fresh copy of that day's list, in the map's
            // iteration order.
            for (String date : maps.keySet()) {
                List<BookHistoryBean> historyBeens = new ArrayList<>();
                historyBeens.addAll(maps.get(date));
                HistoryBrowseGroupBean group = new HistoryBrowseGroupBean();
                group.setList(historyBeens);
                group.setDateTime(date);
                groups.add(group);
                flag++;
            }

            // childLists is filled from groups in the same order, so index i in both always refers
            // to the same day.
            for (int i = 0; i < groups.size(); i++) {
                childLists.add(groups.get(i).getList());
            }

        }
        updateEmptyView();
    }



    private void setupAdapter() {
        // The lists are filled before the adapter is built, so the first layout already has data.
        loadHistory();
        adapter = new HistoryExpandableAdapter(getActivity(), groups, childLists, new HistoryItemCallback() {
            @Override
            public void onAddToBookmarks(int groupPosition, int childPosition) {
                // Tapping the add icon both copies the entry into "BookMarks" and flags the history
                // entry as bookmarked.
                showToast(getString(R.string.toast_added_bookamarks));
                addToBookmarks(groupPosition,childPosition);
                markItemAsBookmarked(groupPosition, childPosition);
            }

            @Override
            public void onSelectChange(int groupPosition, int childPosition) {

            }

            @Override
            public void onItemClick(int groupPosition, int childPosition) {

                Bundle bundle = new Bundle();
                // The calling activity receives pagePos 1, the entry's title and URL, and addnew
                // true, together with result code 1002; this host activity then finishes.
                bundle.putInt("pagePos", 1);
                bundle.putString("title", childLists.get(groupPosition).get(childPosition).getTitle());
                bundle.putString("webUrl",childLists.get(groupPosition).get(childPosition).getUrl());
                bundle.putBoolean("addnew",true);
                Intent intent = new Intent(getActivity(), MainActivity.class)
                        .putExtras(bundle);
                getActivity().setResult(1002,intent);
                getActivity().finish();

            }

            @Override
            public void onItemLongClick(View view, int groupPosition, int childPosition) {
                showDeletePopup( view, groupPosition,childPosition);
            }

        });
        historyList.setAdapter(adapter);

        if (childLists.size() > 0) {
            // Only the first day group starts expanded.
            historyList.expandGroup(0);
        }
    }

    private void showDeletePopup(final View view, final int groupPosition, final int childPosition) {
        View inflater = LayoutInflater.from(getContext()).inflate(R.layout.pop_historydelete, null);
        Button btn = inflater.findViewById(R.id.historyDelete_btn);
        final PopupWindow pop = new PopupWindow(inflater, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with 0, 0 uses unspecified specs, so the popup content takes its natural size.
        inflater.measure(0, 0);
        int width = inflater.getMeasuredWidth();
        int height = inflater.getMeasuredHeight();
        int[] location = new int[2];
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);

        view.getLocationOnScreen(location);
        // The positions captured here are used only after the delete animation ends, so they
        // assume the lists do not change while the popup is open.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {

                deleteItemWithAnimation(view, groupPosition, childPosition);
                pop.dismiss();
            }
        });
        // The x offset is the row's screen x plus half its width, and the y offset is minus half
        // its height, which moves the popup up from the row's bottom edge to its vertical middle.
        pop.showAsDropDown(view, location[0] + view.getWidth() / 2, -view.getHeight() / 2);
    }


    private void deleteItemWithAnimation(View view, final int groupPosition, final int childPosition) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.historytranslate_out);
        // Data removal waits for onAnimationEnd, so the row stays bound to its entry until it has
        // slid out.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                List<BookHistoryBean> list = childLists.get(groupPosition);
                LinkedHashMap<String, BookHistoryBean> linkedHashMap = null;
                HistoryBrowseGroupBean historyBrowseGroupBean = BeanCache.load(getContext(), "HistoryBrowse");
                if (historyBrowseGroupBean != null) {
                    linkedHashMap = historyBrowseGroupBean.getListLinkedmap();
                    String url = childLists.get(groupPosition).get(childPosition).getUrl();
                    // Stored entries are keyed by URL, so this deletes the persisted record with
                    // that URL; the cache is rewritten only when the key exists.
                    if (linkedHashMap.containsKey(url)) {
                        linkedHashMap.remove(url);
                        historyBrowseGroupBean.setListLinkedmap(linkedHashMap);
                        BeanCache.save(getContext(), "HistoryBrowse", historyBrowseGroupBean);
                    }
                }

                // A day with several entries loses only the one row; the last entry of a day
                // removes the whole group from both lists so their indices stay aligned.
                if (list.size() > 1) {
                    childLists.get(groupPosition).remove(childPosition);
                } else {
                    groups.remove(groupPosition);
                    childLists.remove(groupPosition);
                    if (groupPosition + 1 <= groups.size()) {
                        if (!historyList.isGroupExpanded(groupPosition + 1)) {
                            historyList.collapseGroup(groupPosition);
                        }
                    }
                }

                // The adapter is told only after groups and childLists have both been changed.
                adapter.notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        view.startAnimation(animation);
    }

    /**
     * 播放列表退出动画，全部结束后清空历史
     */
    public void playListExitAnimation() {
        // With no groups there are no rows to animate, so onAnimationEnd would never reach
        // clearHistory; canClear is reset here instead.
        if (childLists.size() <= 0) {
            canClear = false;
            return;
        }
        animatedCount = 0;
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.list_anim_out);

        // fillAfter keeps the rows in their end state until clearHistory empties the list.
        anim.setFillAfter(true);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each row runs the same animation, so the counter limits this to the first start.
                if (animatedCount == 0) {
                    slideBanView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedCount++;
                int firstVisiblePosition = historyList.getFirstVisiblePosition();
                int lastVisiblePosition = historyList.getLastVisiblePosition();
                // The layout animation runs only on visible rows. For example, first visible 0 and
                // last visible 5 gives 6 rows, so clearHistory runs when the sixth animation ends.
                if (animatedCount == (lastVisiblePosition - firstVisiblePosition + 1)) {
                    clearHistory();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        LayoutAnimationController lac = new LayoutAnimationController(anim);
        // Each row starts 0.1 of the animation duration after the previous one, beginning with the
        // bottom row because of ORDER_REVERSE.
        lac.setDelay(0.1f);
        lac.setOrder(LayoutAnimationController.ORDER_REVERSE);
        historyList.setLayoutAnimation(lac);
        historyList.startLayoutAnimation();

    }

    /**
     * Returns true only for an exact match against the built-in bookmark URLs for the saved
     * region. Region 0 and region 1 use different arrays; any other value leaves the list empty
     * and the result false.
     */
    private boolean isDefaultBookmark(String url) {
        boolean flag = false;
        Resources resources = getResources();
        List<String> strings = new ArrayList<>();
        int region = UrlUtils.getInt(getContext(), "REGION");
        if (region == 0) {
            strings = Arrays.asList(resources.getStringArray(R.array.bookMarks_url));
        } else if (region == 1) {
            strings = Arrays.asList(resources.getStringArray(R.array.bookMarks_url1));
        }
        for (int j = 0; j < strings.size(); j++) {
            if (url.equals(strings.get(j))) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Sets the bookmark flag on the stored history record with the same URL and saves the cache.
     * childLists is not updated, so the flag shows up after the next loadHistory.
     */
    public void markItemAsBookmarked(int groupPosition, int childPosition) {
        LinkedHashMap<String, BookHistoryBean> linkedHashMap = null;
        HistoryBrowseGroupBean historyBrowseGroupBean = BeanCache.load(getContext(), "HistoryBrowse");
        if (historyBrowseGroupBean != null) {
            linkedHashMap = historyBrowseGroupBean.getListLinkedmap();
            String url = childLists.get(groupPosition).get(childPosition).getUrl();
            if (linkedHashMap.containsKey(url)) {
                BookHistoryBean webBean = linkedHashMap.get(childLists.get(groupPosition).get(childPosition).getUrl());
                webBean.setBookMarks(true);
                linkedHashMap.put(childLists.get(groupPosition).get(childPosition).getUrl(), webBean);
                historyBrowseGroupBean.setListLinkedmap(linkedHashMap);
                BeanCache.save(getContext(), "HistoryBrowse", historyBrowseGroupBean);
            }
        }

    }

    public void showToast(String string) {
        Activity activity = getActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Positions the popup toast using the default display of the host activity's window.
        ToastPopup toasts = ToastPopup.create(getContext(), display, string, 3);
        toasts.setAnimationStyle(R.style.showPopupAnimation);
        toasts.show();
    }

    /**
     * Reloads from the cache; if nothing remains, it also hides the tap-blocking view and resets
     * canClear, so an interrupted clear does not leave the screen blocked.
     */
    public void refreshHistory() {
        loadHistory();

        if (childLists.size() > 0) {
            adapter.notifyDataSetChanged();
            historyList.expandGroup(0);
        } else {
            slideBanView.setVisibility(View.GONE);
            childLists.clear();
            groups.clear();
            adapter.notifyDataSetChanged();
            updateEmptyView();
            canClear = false;

        }
    }

    /**
     * Copies an entry into the separate "BookMarks" cache and creates that store if none exists
     * yet. URLs already bookmarked, or in the region's default list, are skipped. The new record
     * is stamped with the current time rather than the visit time. The store is saved back even
     * when nothing was added.
     */
    public void addToBookmarks(int groupPosition, int childPosition) {
        HistoryBrowseGroupBean historyBrowseGroupBean = BeanCache.load(getContext(), "BookMarks");
        LinkedHashMap<String, BookHistoryBean> linkedHashMap;
        String url = childLists.get(groupPosition).get(childPosition).getUrl();
        if (historyBrowseGroupBean == null) {
            historyBrowseGroupBean = new HistoryBrowseGroupBean();
            linkedHashMap = new LinkedHashMap<String, BookHistoryBean>();
        } else {
            linkedHashMap = historyBrowseGroupBean.getListLinkedmap();
        }
        if (!linkedHashMap.containsKey(url)) {
            if (!isDefaultBookmark(url)) {
                BookHistoryBean webBean = new BookHistoryBean();
                webBean.setUrl(url);
                webBean.setTitle(childLists.get(groupPosition).get(childPosition).getTitle());
                webBean.setUrlIcon(childLists.get(groupPosition).get(childPosition).getUrlIcon());
                webBean.setHostUrlIcon(childLists.get(groupPosition).get(childPosition).getHostUrlIcon());
                webBean.setBookMarks(true);
                webBean.setDataTime(System.currentTimeMillis() + "");
                linkedHashMap.put(url, webBean);
            }
        }
        historyBrowseGroupBean.setListLinkedmap(linkedHashMap);
        BeanCache.save(getContext(), "BookMarks", historyBrowseGroupBean);
    }


    /**
     * Does nothing unless canClear is true. In that case it empties the UI lists, saves null under
     * "HistoryBrowse", and resets the gate, so a second call has no effect.
     */
    public void clearHistory() {
        if (canClear) {
            slideBanView.setVisibility(View.GONE);
            childLists.clear();
            groups.clear();
            adapter.notifyDataSetChanged();
            BeanCache.save(getContext(), "HistoryBrowse", null);
            updateEmptyView();
            canClear = false;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding finishes a pending clear; showing again reloads from the cache, because other
        // screens may have changed the history meanwhile.
        if (hidden) {
            clearHistory();
        } else {
            loadHistory();
            adapter.notifyDataSetChanged();
            if (childLists.size() > 0) {
                historyList.expandGroup(0);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("test2", "test2");
    }

}
