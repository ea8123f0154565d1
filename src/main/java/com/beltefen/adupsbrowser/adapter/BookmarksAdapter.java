/*
 * Binds a list of BookHistoryBean bookmarks to rows that show the URL, an icon, a select box and
 * an add-to-home control, and reports taps to a BookmarkCallback. Positions 0 to 7 are handled as
 * built-in entries: they get a fixed drawable chosen by the stored REGION value and their select
 * flag is never toggled. Later rows load their icon through Glide and can be selected. The
 * editMode flag is shared by getView and every click handler. setEditMode or a long press changes
 * it and then rebinds all rows through notifyDataSetChanged. The beans in the caller's list are
 * mutated in place when selection changes.
 */
package com.beltefen.adupsbrowser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.callback.BookmarkCallback;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

import mobilebrowser.explore.web.R;

public class BookmarksAdapter extends BaseAdapter {

    private Context context = null;
    private List<BookHistoryBean> bookmarks = null;
    private LayoutInflater inflater;
    private boolean editMode = false;
    /**
     * Read once in the constructor from the stored REGION int; 0 picks defaultIcons and 1 picks
     * regionIcons.
     */
    private int region = 0;


    // Built-in icons for the first eight bookmarks, per region
    List<Integer> defaultIcons = Arrays.asList(R.drawable.google,R.drawable.amazon,
            R.drawable.bbc,R.drawable.ebay,
            R.drawable.facebook,R.drawable.twitter,
            R.drawable.wikipedia,R.drawable.yahoo);
    /**
     * Both lists hold eight drawables, one for each position 0 to 7, and are indexed directly by
     * row position.
     */
    List<Integer> regionIcons = Arrays.asList(R.drawable.icon_baiu,R.drawable.icon_jd,
            R.drawable.icon_sohu,R.drawable.icon_taobao,
            R.drawable.icon_ctrip,R.drawable.icon_sina,
            R.drawable.icon_51ydk,R.drawable.icon_58);


    /**
     * Receives selection, click, add-to-home and long-press events; it is called without a null
     * check, so it must be supplied.
     */
    BookmarkCallback listener;

    public BookmarksAdapter(Context context, List<BookHistoryBean> bookmarks, BookmarkCallback listener) {
        this.context = context;
        this.bookmarks = bookmarks;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        region = UrlUtils.getInt(context, "REGION");
    }

    /**
     * Only used for positions above 7. The icon URL is preferred, otherwise favicon.ico under the
     * host. If both are empty the row shows the plain web icon.
     */
    private void loadIcon(BookmarkViewHolder holder, int position) {
        if (!TextUtils.isEmpty(bookmarks.get(position).getUrlIcon())) {
            Glide.with(context).load(bookmarks.get(position).getUrlIcon()).placeholder(R.drawable.web_icon).into(holder.urlImage);
        } else if (!TextUtils.isEmpty(bookmarks.get(position).getHostUrlIcon())) {
            Glide.with(context).load(bookmarks.get(position).getHostUrlIcon() + "/favicon.ico").placeholder(R.drawable.web_icon).into(holder.urlImage);
        } else {
            Glide.clear(holder.urlImage);
            holder.urlImage.setImageResource(R.drawable.web_icon);
        }
    }

    /**
     * Picks the built-in drawable by position, for example region 1 at position 3 shows the fourth
     * entry of regionIcons; any region other than 0 or 1 sets no image here.
     */
    private void setRegionIcon(BookmarkViewHolder holder , int position){

        if (position <= 7 ){
            if (region == 0){
                holder.urlImage.setImageResource(defaultIcons.get(position));
            }else if (region ==1){
                holder.urlImage.setImageResource(regionIcons.get(position));
            }
        }
    }


    static class BookmarkViewHolder {
        TextView title;
        LinearLayout itemLayout;
        private LinearLayout addToHomeLayout;
        private LinearLayout selectLayout;
        private ImageView selectImage;
        private ImageView urlImage;
        private ImageView addToHomeImage;

    }

    /**
     * Rebinds every visible row so the select boxes and home controls follow the new mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int i) {
        return bookmarks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the row slot rather than the bookmark
        // when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        final BookmarkViewHolder holder;

        // A new row is inflated only when the ListView has none to recycle; a recycled row reuses
        // its holder from the tag, so every visual state below is set again on each call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bookmarks_fragment_item, null);
            holder = new BookmarkViewHolder();
            holder.title = convertView.findViewById(R.id.bookMarks_url_tv);
            holder.selectLayout = convertView.findViewById(R.id.select_Layout);
            holder.selectImage = convertView.findViewById(R.id.select_img);
            holder.urlImage = convertView.findViewById(R.id.url_img);
            holder.itemLayout = convertView.findViewById(R.id.bookMarks_layout);
            holder.addToHomeLayout = convertView.findViewById(R.id.addToHome);
            holder.addToHomeImage = convertView.findViewById(R.id.addToHome_img);
            convertView.setTag(holder);
        } else {
            holder = (BookmarkViewHolder) convertView.getTag();
        }

        holder.title.setText(bookmarks.get(position).getUrl());

        // In edit mode the select box appears and the add-to-home image is hidden; outside it the
        // select box is hidden and the home control's container is shown.
        if (editMode) {
            holder.addToHomeImage.setVisibility(View.GONE);
            holder.selectLayout.setVisibility(View.VISIBLE);
        } else {
            holder.addToHomeLayout.setVisibility(View.VISIBLE);
            holder.selectLayout.setVisibility(View.GONE);
        }


        // Home bookmarks never show the add-to-home image; others show it only outside edit mode,
        // so in edit mode the hide from the block above stands.
        if (bookmarks.get(position).isHome()) {
            holder.addToHomeImage.setVisibility(View.GONE);
        } else if (!editMode) {
            holder.addToHomeImage.setVisibility(View.VISIBLE);
        }


        // Built-in rows 0 to 7 always show the unselected background even if their bean is flagged
        // selected; later rows show the flag as it is.
        if (bookmarks.get(position).isSelect()) {

            if (position <= 7){
                holder.selectImage.setBackgroundResource(R.drawable.bookmarks_unselect);
            }else {
                holder.selectImage.setBackgroundResource(R.drawable.bookmarks_select);
            }

        } else {
            holder.selectImage.setBackgroundResource(R.drawable.bookmarks_unselect);
        }


        // Rows above 7 load an icon through Glide, while rows 0 to 7 get a fixed region drawable.
        if (position > 7) {
            loadIcon(holder, position);
        }else {
            setRegionIcon(holder,position);
        }

        // Listeners are attached again on every bind, so a recycled row captures the current
        // position rather than the one it was created for.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only positions above 7 toggle selection. onSelectChange is called for every row,
                // built-in ones included.
                if (position > 7) {
                    if (bookmarks.get(position).isSelect()) {
                        bookmarks.get(position).setSelect(false);
                    } else {
                        bookmarks.get(position).setSelect(true);
                    }

                    notifyDataSetChanged();
                }

               listener.onSelectChange(position);

            }
        });


        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Outside edit mode a row tap calls onBookmarkClick, and the home-image tap calls
                // onAddToHome only when the bookmark is not already home.
                if (!editMode) {
                    listener.onBookmarkClick(position,bookmarks.get(position).getUrl(), bookmarks.get(position).getTitle());
                }
            }
        });


        holder.addToHomeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!editMode) {
                    if (!bookmarks.get(position).isHome()) {
                        listener.onAddToHome(position);
                    }
                }
            }
        });

        // editMode is set before the callback and the rebind, so the itemLayout click handler,
        // which checks it, no longer calls onBookmarkClick; returning false leaves the long press
        // unconsumed.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                editMode = true;
                listener.onBookmarkLongClick(position,bookmarks.get(position).getUrl(), bookmarks.get(position).getTitle());
                notifyDataSetChanged();
                return false;

            }
        });


        return convertView;
    }
}
