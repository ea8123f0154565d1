/*
 * Binds a grid of home-page tiles from the homes list, inflating one item view per entry and
 * reusing views through a ViewHolder kept in each view's tag. Tiles with listPos 0–7 show built-in
 * drawables chosen by the saved REGION value, while higher positions show a stored bitmap or a
 * Glide-loaded icon. A long press puts the shared homeListBean into delete mode. A later tap on a
 * removable tile marks it deleted, updates the cached "Home" and "BookMarks" data, and rebinds,
 * which plays a slide-out animation before reporting the removal to the callback.
 */
package com.beltefen.adupsbrowser.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.BookHistoryBean;
import com.beltefen.adupsbrowser.bean.HistoryBrowseGroupBean;
import com.beltefen.adupsbrowser.bean.HomeBean;
import com.beltefen.adupsbrowser.bean.HomeListBean;
import com.beltefen.adupsbrowser.cache.BeanCache;
import com.beltefen.adupsbrowser.callback.HomeGridCallback;
import com.beltefen.adupsbrowser.utils.UrlUtils;
import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import mobilebrowser.explore.web.R;

public class HomeGridAdapter extends BaseAdapter {

    private Context context = null;
    private List<HomeBean> homes = null;
    /**
     * Read once in the constructor from the saved "REGION" integer. A value of 0 selects siteIcons
     * and 1 selects chineseSiteIcons. Any other value leaves built-in tiles showing the home_icono
     * placeholder.
     */
    private int region = 0;
    HomeGridCallback listener;
    private LayoutInflater inflater;

    /**
     * Indexed directly by listPos 0–7, so the eight entries must stay in the same order as the
     * built-in tiles.
     */
    List<Integer> siteIcons = Arrays.asList(R.drawable.google,
            R.drawable.amazon,
            R.drawable.bbc,
            R.drawable.ebay,
            R.drawable.facebook,
            R.drawable.twitter,
            R.drawable.wikipedia,
            R.drawable.yahoo);
    /**
     * Chinese-region counterpart of siteIcons, indexed by listPos 0–7 in the same way.
     */
    List<Integer> chineseSiteIcons = Arrays.asList(R.drawable.icon_baiu,
            R.drawable.icon_jd,
            R.drawable.icon_sohu,
            R.drawable.icon_taobao,
            R.drawable.icon_ctrip,
            R.drawable.icon_sina,
            R.drawable.icon_51ydk,
            R.drawable.icon_58);
    /**
     * Holds the delete-mode flag, which getView reads and the long-press handler sets for every
     * item.
     */
    private HomeListBean homeListBean;
    private List<HomeBean> defaultHomes;

    public HomeGridAdapter(Context context, HomeListBean homeListBean, List<HomeBean> homes, HomeGridCallback listener) {
        this.context = context;
        this.homeListBean = homeListBean;
        this.defaultHomes = homeListBean.getList();
        this.homes = homes;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        region = UrlUtils.getInt(context, "REGION");
    }

    /**
     * The argument is a tile's listPos, not its adapter position. The first eight listPos values
     * belong to built-in tiles, so a user tile's index in the cached "Home" list is listPos - 8.
     * For example, listPos 10 removes stored item 2. Any exception is printed and swallowed, so
     * the bookmark step still runs.
     */
    private void removeFromHome(int position) {
        HomeListBean homeListBean = BeanCache.load(context, "Home");
        if (null != homeListBean) {
            List<HomeBean> homeBeanList = homeListBean.getList();
            try {
                // Both tests together keep the index in 0..size-1. For example, listPos 12 with
                // three stored items gives index 4 and is skipped, and listPos 7 is never removed.
                if ((position - 8 < homeBeanList.size()) && (position > 7)) {
                    homeBeanList.remove(position - 8);
                    homeListBean.setList(homeBeanList);
                    //save home
                    BeanCache.save(context, "Home", homeListBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //to sync home flag in bookmarks.
        HistoryBrowseGroupBean historyBrowseGroupBean = BeanCache.load(context, "BookMarks");
        // Clears the home flag on the bookmark with the same URL, so the saved bookmarks no longer
        // mark it as on home. homes holds one page of 20, so listPos sits at position % 20 in it.
        if (null != historyBrowseGroupBean) {
            // A failing lookup or save, including an index outside homes, is printed and ignored,
            // leaving the saved bookmarks unchanged.
            try {
                LinkedHashMap<String, BookHistoryBean> listLinkedMap = historyBrowseGroupBean.getListLinkedmap();
                if ((null != listLinkedMap) && (listLinkedMap.containsKey(homes.get(position % 20).getHomeUrl()))) {
                    BookHistoryBean bookHistoryBean = listLinkedMap.get(homes.get(position % 20).getHomeUrl());
                    bookHistoryBean.setHome(false);
                    listLinkedMap.put(homes.get(position % 20).getHomeUrl(), bookHistoryBean);
                    historyBrowseGroupBean.setListLinkedmap(listLinkedMap);
                    //save bookMarks
                    BeanCache.save(context, "BookMarks", historyBrowseGroupBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Sets the built-in drawable whose list index equals listPos. When listPos is above 7 or
     * region is neither 0 nor 1, the image set earlier by getView stays.
     */
    private void bindIcon(final ViewHolder holder, final int position) {
        if (homes.get(position).getListPos() <= 7) {
            if (region == 0) {
                holder.icon.setImageResource(siteIcons.get(homes.get(position).getListPos()));
            } else if (region == 1) {
                holder.icon.setImageResource(chineseSiteIcons.get(homes.get(position).getListPos()));
            }
        }
    }

    /**
     * Tries sources in order: the in-memory bitmap, then urlIcon, then hostUrlIcon with
     * "/favicon.ico" appended. Glide shows home_icono while loading. If all three sources are
     * empty, the placeholder already set by getView remains.
     */
    private void loadIcon(final ViewHolder holder, final int position) {
        if (homes.get(position).getBitmapIcon() != null) {
            holder.icon.setImageBitmap(homes.get(position).getBitmapIcon());
        } else if (!TextUtils.isEmpty(homes.get(position).getUrlIcon())) {
            Glide.with(context)
                    .load(homes.get(position).getUrlIcon())
                    .placeholder(R.drawable.home_icono)
                    .into(holder.icon);
        } else if (!TextUtils.isEmpty(homes.get(position).getHostUrlIcon())) {
            Glide.with(context)
                    .load(homes.get(position).getHostUrlIcon() + "/favicon.ico")
                    .placeholder(R.drawable.home_icono)
                    .into(holder.icon);
        }
    }

    @Override
    public int getCount() {
        return homes.size();
    }

    @Override
    public Object getItem(int position) {
        return homes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever items shift.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated only when none is recycled. Every field below is reassigned on each
        // bind, so a reused view does not keep the previous tile's state.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.home_fragment_item, null);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.icon_img);
            holder.title = convertView.findViewById(R.id.title_tv);
            holder.deleteImg = convertView.findViewById(R.id.delete_img);
            holder.layout = convertView.findViewById(R.id.layout_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only tiles that are neither the add tile nor built-in (listPos > 7) get a delete badge
        // in delete mode. The showDeleteImg flag is written on every bind because the click
        // handler reads it to decide between deleting and opening.
        if (homeListBean.isGodelete()) {
            if ((!homes.get(position).isAddPos()) && (homes.get(position).getListPos() > 7)) {
                homes.get(position).setShowDeleteImg(true);
                holder.deleteImg.setVisibility(View.VISIBLE);
            } else {
                homes.get(position).setShowDeleteImg(false);
                holder.deleteImg.setVisibility(View.GONE);
            }
        } else {
            homes.get(position).setShowDeleteImg(false);
            holder.deleteImg.setVisibility(View.GONE);
        }


        // Setting home_icono first means a recycled view never shows the previous tile's icon
        // while Glide loads, or when bindIcon leaves the image unchanged.
        if (homes.get(position).isAddPos()) {
            holder.icon.setImageResource(R.drawable.home_add);
        } else if (!TextUtils.isEmpty(homes.get(position).getHomeUrl())) {
            holder.icon.setImageResource(R.drawable.home_icono);

            if (homes.get(position).getListPos() > 7) {
                loadIcon(holder, position);
            } else {
                bindIcon(holder, position);
            }
        } else {
            holder.icon.setImageResource(R.drawable.home_icono);
        }

        // An empty or null title falls back to the "unnamed" string resource.
        if (!TextUtils.isEmpty(homes.get(position).getTitle())) {
            holder.title.setText(homes.get(position).getTitle());
        } else {
            holder.title.setText(context.getString(R.string.unnamed));
        }
        // isDelete is set by the click handler. The rebind triggered by notifyDataSetChanged then
        // starts the slide-out here. When the animation ends, the listener call is posted so it
        // runs after the animation callback returns. It passes the adapter position, the listPos
        // and true.
        if (homes.get(position).isDelete()) {
            Animation slide_out = AnimationUtils.loadAnimation(context, R.anim.slide_out);
            slide_out.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onTileRemoved(position, homes.get(position).getListPos(), true);
                        }
                    });

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            holder.layout.startAnimation(slide_out);
        }

        // In delete mode, tapping a badged tile with listPos above 7 marks it deleted, removes it
        // from the caches and rebinds. Outside delete mode, the add tile calls onAddClick and any
        // other tile calls onTileClick with its position, URL and title.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homes.get(position).isShowDeleteImg()) {
                    if (homes.get(position).getListPos() > 7) {
                        homes.get(position).setDelete(true);
                        int delPos = homes.get(position).getListPos();
                        removeFromHome(delPos);
                        notifyDataSetChanged();
                    }
                } else {
                    if (!homes.get(position).isAddPos()) {
                        listener.onTileClick(position, homes.get(position).getHomeUrl(), homes.get(position).getTitle());
                    } else {
                        listener.onAddClick();
                    }
                }
            }
        });

        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Delete mode is stored on the shared homeListBean, so it applies to every item
                // and survives rebinds until it is cleared. Returning true consumes the long press,
                // so lifting the finger does not also click the tile.
                homeListBean.setGodelete(true);
                notifyDataSetChanged();
                return true;
            }
        });

        return convertView;
    }

    /**
     * Caches the four child views found once at inflation, so rebinding skips repeated
     * findViewById lookups.
     */
    static class ViewHolder {
        ImageView icon;
        ImageView deleteImg;
        TextView title;
        RelativeLayout layout;
    }

}
