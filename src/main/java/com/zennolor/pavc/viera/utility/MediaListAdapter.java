/*
 * Binds MediaItem objects to list or grid cells of fixed size, choosing each thumbnail from the
 * item's primary child URL, a stored bitmap or a placeholder. The adapter is also a scroll
 * listener. It must be registered on the list so that, while the list moves, no ThumbnailLoader is
 * started, and so that a rebind on idle starts the skipped loads. ViewMode decides whether titles
 * and the detail button show.
 */
package com.zennolor.pavc.viera.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.state.ViewMode;
import com.zennolor.pavc.viera.common.ContentType;
import com.zennolor.pavc.viera.common.MediaItem;
import com.zennolor.pavc.viera.nrc.R;

import java.util.List;

public final class MediaListAdapter extends ArrayAdapter implements AbsListView.OnScrollListener {
    /**
     * Inflated for each new cell; it must hold the thumb_icon, image_spacer, sub_icon,
     * media_title, media_detail and detail_button views looked up below.
     */
    private int itemLayoutRes;
    private LayoutInflater inflater;
    private int itemWidth;
    private int itemHeight;
    private ViewMode viewMode;
    /**
     * True from touch-scroll or fling until the list is idle again.
     */
    private boolean scrolling;

    public MediaListAdapter(Context context, int itemLayoutRes, List items, int itemWidth, int itemHeight, ViewMode viewMode) {
        super(context, itemLayoutRes, items);
        this.itemLayoutRes = itemLayoutRes;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        this.viewMode = viewMode;
        this.scrolling = false;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView thumbView;
        // A cell's tag holds its thumbnail ImageView, and that ImageView's own tag holds the URL
        // it is loading, or "".
        if(convertView == null) {
            convertView = this.inflater.inflate(this.itemLayoutRes, null);
            thumbView = (ImageView) convertView.findViewById(R.id.thumb_icon);
            convertView.setTag(thumbView);
        }
        else {
            thumbView = (ImageView)convertView.getTag();
        }

        // The spacer is sized on each bind so that every cell keeps the same width and height.
        TextView spacerView = (TextView) convertView.findViewById(R.id.image_spacer);
        spacerView.setHeight(this.itemHeight);
        spacerView.setWidth(this.itemWidth);
        MediaItem item = (MediaItem)this.getItem(position);
        // Thumbnails are only loaded while the list is not scrolling
        if(!this.scrolling) {
            // Without a primary child there is nothing to load: image items get a photo
            // placeholder and others get their stored thumbnail, and the "" tag clears any URL
            // left from a recycled item.
            if(item.findPrimaryChild() == null) {
                thumbView.setTag("");
                if(item.getFirstChild() != null && item.getFirstChild().getContentType() == ContentType.IMAGE) {
                    thumbView.setImageResource(R.drawable.thumbnail_photo);
                }
                else {
                    thumbView.setImageBitmap(item.getThumbnail());
                }
            }
            else {
                // The tag is set to the URL before the load starts, so a recycled view records
                // which image it now expects.
                thumbView.setImageResource(R.drawable.dmc_loading);
                thumbView.setTag(item.findPrimaryChild().getContentUrl());
                new ThumbnailLoader(thumbView, item.findPrimaryChild().getContentUrl(), this.itemWidth, this.itemHeight, item).execute(new Void[0]);
            }
        }
        else if(item.getFirstChild() != null && item.getFirstChild().getContentType() == ContentType.IMAGE) {
            thumbView.setImageResource(R.drawable.dmc_loading);
        }
        else {
            thumbView.setImageBitmap(item.getThumbnail());
        }

        Bitmap icon = item.getIcon();
        ImageView iconView = (ImageView) convertView.findViewById(R.id.sub_icon);
        // GONE, not INVISIBLE, so items without an icon give up the icon's space.
        if(icon != null) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(icon);
        }
        else {
            iconView.setVisibility(View.GONE);
        }

        TextView titleView = (TextView) convertView.findViewById(R.id.media_title);
        titleView.setText(item.getTitle());
        // Titles always show in LIST; in GRID only selected items show one, and other modes keep
        // whatever visibility the recycled view had.
        if(this.viewMode == ViewMode.LIST) {
            titleView.setVisibility(View.VISIBLE);
        }
        else if(this.viewMode == ViewMode.GRID) {
            if(item.isSelected()) {
                titleView.setVisibility(View.VISIBLE);
            }
            else {
                titleView.setVisibility(View.INVISIBLE);
            }
        }

        ((TextView)convertView.findViewById(R.id.media_detail)).setText(item.getDate());
        View detailButton = convertView.findViewById(R.id.detail_button);
        // Type 0 items keep the detail button's space but hide it; GRID removes the button for all
        // items.
        if(this.viewMode == ViewMode.GRID) {
            detailButton.setVisibility(View.GONE);
        }
        else if(item.getType() != 0) {
            detailButton.setVisibility(View.VISIBLE);
        }
        else {
            detailButton.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Rebinding on idle starts the loads that were skipped while scrolling.
        switch(scrollState) {
            case SCROLL_STATE_IDLE: {
                this.scrolling = false;
                this.notifyDataSetChanged();
                break;
            }
            case SCROLL_STATE_TOUCH_SCROLL: {
                this.scrolling = true;
                break;
            }
            case SCROLL_STATE_FLING: {
                this.scrolling = true;
                break;
            }
            default:
                break;
        }
    }
}
