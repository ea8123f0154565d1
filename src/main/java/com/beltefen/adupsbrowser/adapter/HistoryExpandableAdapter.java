/*
 * Shows browsing history as an expandable list: each date group is a header row, and each entry is
 * a row with its favicon, URL, a selection box for edit mode and an add-to-home button. The
 * adapter reads and writes the caller's bean lists directly. It changes select, selectedSize,
 * selected, bookMarks and groupExpanded in place, so the owner sees the changes without copying
 * anything. Row taps go to the HistoryItemCallback by group and child position, after the beans
 * have been updated. Rows whose URL is one of the region's preset bookmarks never show the add
 * icon.
 */
package com.beltefen.adupsbrowser.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.callback.HistoryItemCallback;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobilebrowser.explore.web.R;

/**
 * History entries grouped by date. children.get(g) holds the entries of groups.get(g), so both
 * lists must keep the same length and order.
 */
public class HistoryExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Used to inflate rows, to start Glide loads and to read the region setting and the preset
     * arrays.
     */
    private Context context = null;
    /**
     * Held by reference, not copied, so changes the owner makes to these lists show after the next
     * notifyDataSetChanged.
     */
    private List<HistoryBrowseGroupBean> groups = null;
    private List<List<BookHistoryBean>> children = null;
    /**
     * Chooses, on every bind, between the selection box (true) and the add-to-home button (false);
     * starts false.
     */
    private boolean editMode = false;
    /**
     * Receives every row event and is called without a null check, so the constructor must get a
     * non-null callback.
     */
    private HistoryItemCallback listener;
    /**
     * Preset bookmark URLs for the current region. Only the keys are checked; the value is the
     * array index as text. A region other than 0 or 1 leaves the map empty, so no bookmark is
     * treated as a preset. Duplicate URLs keep the last index.
     */
    private Map<String, String> existingUrls = new HashMap<>();

    /**
     * Reads the region once, so the preset set matches the region at the time the adapter was
     * built.
     */
    public HistoryExpandableAdapter(Context context, List<HistoryBrowseGroupBean> groups, List<List<BookHistoryBean>> children, HistoryItemCallback listener) {
        this.context = context;
        this.groups = groups;
        this.children = children;
        this.listener = listener;
        Resources resources = context.getResources();
        List<String> tempList = new ArrayList<>();
        // Region 0 is also the value when the setting was never stored, so a fresh install uses
        // the first array.
        int region = UrlUtils.getInt(context, "REGION");
        if (region == 0) {
            tempList = Arrays.asList(resources.getStringArray(R.array.bookMarks_url));
        }else if(region == 1){
            tempList = Arrays.asList(resources.getStringArray(R.array.bookMarks_url1));
        }
        existingUrls.clear();
        for (int i = 0; i < tempList.size(); i++) {
            existingUrls.put(tempList.get(i), "" + i);
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new row caches its views in a ChildViewHolder kept as the view's tag, and a recycled
        // row reuses it. For that reason every view state below is set on each bind; otherwise a
        // recycled row would keep the previous row's state.
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bookmarks_fragment_item, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.title = convertView.findViewById(R.id.bookMarks_url_tv);
            childViewHolder.selectLayout = convertView.findViewById(R.id.select_Layout);
            childViewHolder.selectImg = convertView.findViewById(R.id.select_img);
            childViewHolder.urlImg = convertView.findViewById(R.id.url_img);
            childViewHolder.bookmarkLayout = convertView.findViewById(R.id.bookMarks_layout);
            childViewHolder.addToHomeLayout = convertView.findViewById(R.id.addToHome);
            childViewHolder.addToHomeImg = convertView.findViewById(R.id.addToHome_img);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        loadFavicon(childViewHolder, groupPosition, childPosition);
        // The row shows the entry's URL, not a page title.
        childViewHolder.title.setText(children.get(groupPosition).get(childPosition).getUrl());

        //control show ui.
        if (editMode) {
            childViewHolder.addToHomeLayout.setVisibility(View.GONE);
            childViewHolder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            childViewHolder.addToHomeLayout.setVisibility(View.VISIBLE);
            childViewHolder.selectLayout.setVisibility(View.GONE);
        }
        // Runs after the edit-mode block, so a flagged entry stays hidden in both modes. Outside
        // edit mode, an unflagged entry shows the icon again after view recycling.
        if (children.get(groupPosition).get(childPosition).isBookMarks()) {
            childViewHolder.addToHomeImg.setVisibility(View.GONE);
        } else {
            if (!editMode) {
                childViewHolder.addToHomeImg.setVisibility(View.VISIBLE);
            }
        }
        //preset bookmark urls can't be added to home
        if (existingUrls.containsKey(children.get(groupPosition).get(childPosition).getUrl())){
            childViewHolder.addToHomeImg.setVisibility(View.GONE);
        }

        // Both branches set the image, so a recycled row never keeps another entry's selection
        // mark.
        if (children.get(groupPosition).get(childPosition).isSelect()) {
            childViewHolder.selectImg.setBackgroundResource(R.drawable.bookmarks_select);
        } else {
            childViewHolder.selectImg.setBackgroundResource(R.drawable.bookmarks_unselect);
        }

        //click listener
        childViewHolder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // selectedSize counts the selected children of the group and must change by
                // exactly one per toggle. Any other code that sets select has to adjust it too.
                if (children.get(groupPosition).get(childPosition).isSelect()) {
                    children.get(groupPosition).get(childPosition).setSelect(false);
                    groups.get(groupPosition).setSelectedSize(groups.get(groupPosition).getSelectedSize() - 1);
                } else {
                    children.get(groupPosition).get(childPosition).setSelect(true);
                    groups.get(groupPosition).setSelectedSize(groups.get(groupPosition).getSelectedSize() + 1);
                }
                notifyDataSetChanged();
                // A group is selected only when every child is, e.g. 3 of 3; 2 of 3 clears it. The
                // flag is set before onSelectChange so the listener sees the updated value.
                if (groups.get(groupPosition).getSelectedSize() == children.get(groupPosition).size()) {
                    groups.get(groupPosition).setSelected(true);
                } else {
                    groups.get(groupPosition).setSelected(false);
                }
                listener.onSelectChange(groupPosition, childPosition);
            }
        });

        // A plain tap only forwards the positions; opening the entry is left to the callback.
        childViewHolder.bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(groupPosition, childPosition);
            }
        });

        childViewHolder.addToHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adds only once; tapping an already flagged entry again does nothing.
                if (!children.get(groupPosition).get(childPosition).isBookMarks()) {
                    children.get(groupPosition).get(childPosition).setBookMarks(true);
                    notifyDataSetChanged();
                    listener.onAddToBookmarks(groupPosition, childPosition);
                }
            }
        });

        //item长按
        final View itemView = convertView;
        // The whole row view is passed to onItemLongClick, not just bookmarkLayout. Returning
        // true consumes the event, so lifting the finger does not also open the page.
        childViewHolder.bookmarkLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onItemLongClick(itemView,groupPosition,childPosition);
                return true;
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The check changes nothing because a size is never negative; the count is simply the
        // group's list size.
        return children.get(groupPosition).size() > 0 ? children.get(groupPosition).size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Same holder and tag reuse as getChildView, with only the date label to find.
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.historybrowse_group_item, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.groupName = convertView.findViewById(R.id.historyBrowse_groupName_tv);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        // Records the expand state on every bind so other code can read it from the bean.
        groups.get(groupPosition).setGroupExpanded(isExpanded);
        // Groups are keyed by "yyyy-MM-dd" text. The group matching today's date is labelled
        // "Today", and others show the raw date. A null date throws here.
        if (groups.get(groupPosition).getDateTime().equals(UrlUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd"))) {
            // The label text is fixed English text, not a string resource.
            groupViewHolder.groupName.setText("Today");
        } else {
            groupViewHolder.groupName.setText(groups.get(groupPosition).getDateTime());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * The icon URL takes priority over the host's "/favicon.ico". With neither, the row shows the
     * plain web icon.
     */
    private void loadFavicon(final ChildViewHolder viewHolder, final int groupPosition, final int childPosition) {
        if (!TextUtils.isEmpty(children.get(groupPosition).get(childPosition).getUrlIcon())) {
            // Glide loads in the background and shows web_icon until the image arrives.
            Glide.with(context)
                    .load(children.get(groupPosition).get(childPosition).getUrlIcon())
                    .placeholder(R.drawable.web_icon)
                    .into(viewHolder.urlImg);
        } else if (!TextUtils.isEmpty(children.get(groupPosition).get(childPosition).getHostUrlIcon())) {
            Glide.with(context)
                    .load(children.get(groupPosition).get(childPosition).getHostUrlIcon() + "/favicon.ico")
                    .placeholder(R.drawable.web_icon)
                    .into(viewHolder.urlImg);
        } else {
            // Clearing cancels any pending load into this recycled ImageView, so a late image from
            // its previous row cannot replace the default icon.
            Glide.clear(viewHolder.urlImg);
            viewHolder.urlImg.setImageResource(R.drawable.web_icon);
        }
    }

    class GroupViewHolder {
        public TextView groupName;
    }

    /**
     * Views of one entry row, looked up once when the row is inflated and kept as the row's tag.
     */
    class ChildViewHolder {
        TextView title;
        LinearLayout bookmarkLayout;
        private LinearLayout selectLayout;
        private LinearLayout addToHomeLayout;
        private ImageView selectImg;
        private ImageView urlImg;
        private ImageView addToHomeImg;
    }
}
