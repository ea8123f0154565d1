/*
 * Lists open pages in a RecyclerView, each row showing a bitmap of the page, a title, a favicon
 * loaded through Glide and a delete image, and passes taps to an ImageClickCallback. Entries whose
 * isNull() is true are drawn blank, with no title and no delete image, and their taps are ignored.
 * onCreateViewHolder and onBindViewHolder only delegate to createPageViewHolder and bindItem. The
 * icon path runs from bindItem to bindIcon, which picks a URL, and then to loadIcon, which runs a
 * Glide request into a custom target.
 */
package com.beltefen.adupsbrowser.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltefen.adupsbrowser.bean.PageitemBean;
import com.beltefen.adupsbrowser.callback.ImageClickCallback;
import com.beltefen.adupsbrowser.view.IconTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;

import java.util.List;

import mobilebrowser.explore.web.R;

public class PageListRecyclerViewAdapter extends RecyclerView.Adapter {


    private Context context = null;
    private List<PageitemBean> pageItems = null;
    ImageClickCallback listener;

    public PageListRecyclerViewAdapter(Context context, List<PageitemBean> pageItems, ImageClickCallback listener) {
        this.context = context;
        this.pageItems = pageItems;
        this.listener = listener;
    }

    class PageViewHolder extends RecyclerView.ViewHolder {

        ImageView deleteImage;
        ImageView pageImage;
        RelativeLayout itemLayout;
        ImageView iconImage;
        TextView titleText;

        public PageViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.pageItem_layout);
            pageImage = itemView.findViewById(R.id.page_item);
            deleteImage = itemView.findViewById(R.id.pageDelete_img);
            titleText = itemView.findViewById(R.id.pageTitle_tv);
            iconImage = itemView.findViewById(R.id.pageIcon_img);
        }
    }


    /**
     * Both branches load the same URL with IconTransformation; an isNull entry gets no placeholder
     * or error drawable (0), and any other entry falls back to pages_icon for both.
     */
    private void loadIcon(String url, final PageViewHolder holder, final int position) {

        if (pageItems.get(position).isNull()) {
            Glide.with(context).load(url).transform(new IconTransformation(context))
                    .placeholder(0).error(0).into(new ImageViewTarget<GlideDrawable>(holder.iconImage) {

                @Override
                public Request getRequest() {
                    // Reads the request from the keyed tag, so the view's plain tag stays free for
                    // the page id.
                    return (Request) holder.iconImage.getTag(R.id.imageLoader_uri);
                }

                @Override
                protected void setResource(GlideDrawable resource) {
                    holder.iconImage.setImageDrawable(resource);
                }


                // The request is kept under the imageLoader_uri key so that getRequest() above can
                // return it. The plain tag holds the page id as a string.
                @Override
                public void setRequest(Request request) {
                    holder.iconImage.setTag(pageItems.get(position).getId() + "");
                    holder.iconImage.setTag(R.id.imageLoader_uri, request);
                }
            });
        } else {
            Glide.with(context).load(url).transform(new IconTransformation(context))
                    .placeholder(R.drawable.pages_icon).error(R.drawable.pages_icon).into(new ImageViewTarget<GlideDrawable>(holder.iconImage) {

                @Override
                public Request getRequest() {
                    return (Request) holder.iconImage.getTag(R.id.imageLoader_uri);
                }

                @Override
                protected void setResource(GlideDrawable resource) {
                    holder.iconImage.setImageDrawable(resource);
                }


                @Override
                public void setRequest(Request request) {
                    holder.iconImage.setTag(pageItems.get(position).getId() + "");
                    holder.iconImage.setTag(R.id.imageLoader_uri, request);
                }
            });
        }
    }


    /**
     * Prefers the entry's own icon URL, then the host value with /favicon.ico appended; with
     * neither, no request is made and the view keeps whatever drawable it already has.
     */
    private void bindIcon(final PageViewHolder holder, final int position) {
        if (!TextUtils.isEmpty(pageItems.get(position).getUrlIcon())) {
            loadIcon(pageItems.get(position).getUrlIcon(), holder, position);
        } else if (!TextUtils.isEmpty(pageItems.get(position).getHostUrlIcon())) {
            loadIcon(pageItems.get(position).getHostUrlIcon() + "/favicon.ico", holder, position);
        }
    }

    public PageViewHolder createPageViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
        // applies its layout params.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pagelist_item, parent, false);
        PageViewHolder holder = new PageViewHolder(view);
        return holder;
    }


    public void bindItem(final PageViewHolder holder, final int position) {

        // The page bitmap is set for every entry, blank or not.
        holder.pageImage.setImageBitmap(pageItems.get(position).getPageView());
        if (pageItems.get(position).isNull()) {
            holder.titleText.setText("");
            bindIcon(holder,position);
            holder.deleteImage.setImageResource(0);
        } else {
            // Non-blank entries start from pages_icon and load a real icon only when getPos() is
            // not 0, so an entry with pos 0 keeps the default icon.
            holder.iconImage.setImageResource(R.drawable.pages_icon);
            holder.deleteImage.setImageResource(R.drawable.pages_delete2);
            if (pageItems.get(position).getPos() != 0) {
                bindIcon(holder, position);
            }
        }


        // Click listeners capture the position at bind time; clicks on blank entries are dropped.
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!pageItems.get(position).isNull()) {
                    listener.onDeleteClick(holder.itemLayout, position, pageItems.get(position).getId());
                }
            }
        });


        if (!pageItems.get(position).isNull()) {
            holder.titleText.setText(pageItems.get(position).getTitle());
        }

        holder.pageImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!pageItems.get(position).isNull()) {
                    listener.onImageClick(holder.pageImage, position, pageItems.get(position).getId(), pageItems.get(position).getTitle(), pageItems.get(position).getUrl());
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return pageItems.size();
    }

    /**
     * Every holder comes from onCreateViewHolder, which only creates PageViewHolder, so the cast
     * holds.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        bindItem((PageViewHolder) viewholder, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPageViewHolder(parent, viewType);
    }
}
