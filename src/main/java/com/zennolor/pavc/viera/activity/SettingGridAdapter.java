/*
 * Supplies the icons of the activity's tabs array to the tab-order grid, one ImageView per tab in
 * array order. Grid positions map straight to tabs indexes, so item ids equal positions. The
 * activity's touch handling calls getIconBitmap to build its drag image.
 */
package com.zennolor.pavc.viera.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Adapter to populate the selectable icon tabs for the tab order page
 */
public final class SettingGridAdapter extends BaseAdapter
{
    final TabSettingActivity activity;
    
    public SettingGridAdapter(TabSettingActivity inActivity)
    {
        super();
        activity = inActivity;
    }
    
    /**
     * Get the bitmap used for the icon at the given index
     */
    public final Bitmap getIconBitmap(int index)
    {
        // The cast requires each tab icon to be a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        BitmapDrawable drawable = (BitmapDrawable) activity.tabs[index].getIcon();
        return drawable.getBitmap();
    }
    
    @Override
    public final int getCount()
    {
        return activity.tabs.length;
    }
    
    @Override
    public final Object getItem(int position)
    {
        return activity.tabs[position].getIcon();
    }
    
    @Override
    public final long getItemId(int position)
    {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        ImageView imageView = null;

        // Recycled views are reused as ImageViews. New ones are 64 by 64 pixels and scaled to fit
        // centered.
        if (convertView == null)
        {
            imageView = new ImageView(activity.getApplicationContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            imageView.setLayoutParams(new AbsListView.LayoutParams(64, 64));
        }
        else
        {
            imageView = (ImageView) convertView;
        }

        imageView.setImageDrawable(activity.tabs[position].getIcon());
        return imageView;
    }

}
