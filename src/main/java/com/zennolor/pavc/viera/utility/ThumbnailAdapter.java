/*
 * Binds ContentItem rows of a list or grid to views and fills in their thumbnails asynchronously.
 * getView shows a bitmap from the item's soft reference, or else a loading image, and enqueues the
 * row with a ThumbnailLoadTask that gets this adapter as its listener. The loader starts when an
 * observer registers and none exists yet, and any unregister cancels it and clears every item's
 * cached reference. queueThumbnails passes visible positions to the loader as a priority batch,
 * and createThumbnail builds a size-bounded bitmap for a type and id.
 */
package com.zennolor.pavc.viera.utility;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.state.ViewMode;
import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.view.MediaType;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ThumbnailAdapter extends ArrayAdapter implements ThumbnailLoadListener {
    
    private LayoutInflater inflater;
    
    private int itemWidth;
    private int itemHeight;
    private int layoutResource;

    private ContextWrapper context;
    private ViewMode viewMode;
    /**
     * Null until an observer registers and again after any unregister; getView and queueThumbnails
     * use it without a check, so they need registration first.
     */
    private ThumbnailLoadTask loader;

    @SuppressWarnings("unchecked")
    public ThumbnailAdapter(ContextWrapper ctx, int resource, List media, int width, int height, ViewMode mode) {   
	
		super(ctx, resource, media);
		
        	context = ctx;
        	layoutResource = resource;
        	inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
        	itemWidth = width;
        	itemHeight = height;
        	viewMode = mode;
    }
    
    /**
     * Positions first to last are inclusive and must be valid for getItem. They become type and
     * timestamp keys, and the set removes duplicates before the batch goes to the loader.
     */
    public final void queueThumbnails(int first, int last) {
        
        Set priorityBatch = new HashSet();
        
        for (int position = first; position <= last; position++) {
            ContentItem item = (ContentItem) getItem(position);
            priorityBatch.add(new ThumbnailKey(item.getType(), item.getTimestamp()));
        }

        loader.prioritize(priorityBatch);
    }
    
    @Override
    public final void onThumbnailLoaded(MediaType type, long ts, Bitmap thumbnail, Object target) {

        // The target is the row passed to enqueue, and its tag is the item most recently bound to
        // it in getView.
        View targetView = (View)target;
        ContentItem item = (ContentItem)targetView.getTag();
        
        if (thumbnail != null && item != null) {
            
            // A recycled row may now show another item, so the bitmap is applied only when the tag
            // still matches the loaded type and timestamp; otherwise it is dropped.
            if (item.getTimestamp() == ts && item.getType() == type) {
                // The bitmap is held softly, so the garbage collector may clear it, and getView
                // then requests it again.
                item.setThumbnailRef(new SoftReference(thumbnail));
                ImageView thumbView = (ImageView)targetView.findViewById(R.id.thumb_icon);
                thumbView.setImageBitmap(thumbnail);
            }
        }
    }
    
    public final void setPaused(boolean paused) {
        
        if (loader != null) {
            loader.setPaused(paused);
        }
    }

    @Override
    public final View getView(int index, View view, ViewGroup parent) {

        View row = view;
        
        if (row == null) {
            row = inflater.inflate(layoutResource, null);
            TextView imageSpacer = (TextView)row.findViewById(R.id.image_spacer);
            
            imageSpacer.setHeight(itemHeight);
            imageSpacer.setWidth(itemWidth);
        }

        ContentItem item = (ContentItem) getItem(index);
        ImageView thumbView = (ImageView)row.findViewById(R.id.thumb_icon);
        Bitmap thumbnail = null;
        
        if (item.getThumbnailRef() != null) {
            thumbnail = (Bitmap) item.getThumbnailRef().get();
        }
        
        // A cleared soft reference and a recycled bitmap both lead to the placeholder and a new
        // load request for this row.
        if (thumbnail == null || thumbnail.isRecycled()) {
            thumbView.setImageResource(R.drawable.dmc_loading);
            loader.enqueue(item.getType(), item.getTimestamp(), row);
        } else {
            thumbView.setImageBitmap(thumbnail);
        }

        ImageView subView = (ImageView)row.findViewById(R.id.sub_icon);

        // The sub icon is cleared explicitly because a recycled row would otherwise keep the
        // previous item's image.
        if (item.getThumbnail() != null) {
            subView.setImageBitmap(item.getThumbnail());
            subView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            subView.setImageBitmap(null);
        }
        
        TextView titleView = (TextView)row.findViewById(R.id.media_title);
        TextView detailView = (TextView)row.findViewById(R.id.media_detail);
        
        String title = "";
        String detail = "";
        
        // In grid mode only folders and audio items show a title and the detail stays empty. List
        // mode shows the title and the path, with null values shown as empty text.
        if (viewMode == ViewMode.GRID) {
            
            if (item.isFolder() || item.getType() == MediaType.AUDIO) {
                
                if (item.getTitle() != null) {
                    title = item.getTitle();
                }
            }
            
        } else {
            
            if (item.getTitle() != null) {
                title = item.getTitle();
            }
            
            if (item.getPath() != null) {
                detail = item.getPath();
            }
        }
        
        titleView.setText(title);
        detailView.setText(detail);
        
        View detailButton = row.findViewById(R.id.detail_button);
        
        // The detail button is gone in grid mode. In list mode it is visible for non-folders and
        // invisible, still taking space, for folders.
        if (viewMode == ViewMode.GRID) {
            detailButton.setVisibility(View.GONE);
        } else if (!item.isFolder()) {
        	detailButton.setVisibility(View.VISIBLE);
        } else {
            detailButton.setVisibility(View.INVISIBLE);
        }
        
        // The tag is set last, so onThumbnailLoaded can match a finished load against the item
        // this row now shows.
        row.setTag(item);
        
        return row;
    }
    
    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        
        if (loader == null) {
            loader = new ThumbnailLoadTask(context, this);
            loader.execute();
        }
    }
    
    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {

        if (loader != null) {
            loader.setPaused(false);
            loader.cancelLoading();
            loader = null;
        }
        
        // Dropping every soft reference means a later getView enqueues all thumbnails again.
        for (int i = 0; i < getCount(); i++) {
            ((ContentItem) getItem(i)).setThumbnailRef(null);
        }

        super.unregisterDataSetObserver(observer);
    }
    
    /**
     * Takes a MediaStore mini thumbnail for video and image ids and a bundled drawable for audio
     * and folder types. Any other type gets the plain folder icon.
     */
    public static Bitmap createThumbnail(ContextWrapper context, MediaType type, long id) {
        Bitmap thumbnail = null;
        
        if (type == MediaType.VIDEO) {
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
        } else if (type == MediaType.IMAGE) {
            thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
        } else if (type == MediaType.AUDIO) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_music_jacket_less);
        } else if (type == MediaType.FOLDER_VIDEO) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_icon_folder_video_solid);
        } else if (type == MediaType.FOLDER_IMAGE) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_icon_folder_image_solid);
        } else if (type == MediaType.FOLDER_AUDIO) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_icon_music_folder);
        } else if (type == MediaType.FOLDER || type == MediaType.FOLDER_USER) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_icon_folder);
        } else {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbnail_icon_folder);
        }
        
        // A failed MediaStore lookup or decode falls back to the no-image drawable.
        if (thumbnail == null) {
            thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.dmc_noimage);
        }

        // Bitmaps larger than 200 by 150 are scaled down keeping their aspect ratio. For example,
        // 640 by 360 gives min(0.3125, 0.4167) = 0.3125, so the result is 200 by 112.
        if (thumbnail != null && (thumbnail.getHeight() > 150 || thumbnail.getWidth() > 200)) {
            double ratio = Math.min(200.0d / thumbnail.getWidth(), 150.0d / thumbnail.getHeight());
            int width = 200, height = 150;
            
            // A non-finite ratio keeps the fixed 200 by 150 size. Otherwise sizes are truncated
            // and kept at least 1 pixel, so 1000 by 2 becomes 200 by 1 rather than 200 by 0.
            if (!Double.isInfinite(ratio) && !Double.isNaN(ratio)) {

                width = (int) (ratio * thumbnail.getWidth());
                height = (int) (ratio * thumbnail.getHeight());
                
                width = Math.max(1, width);
                height = Math.max(1, height);
            } 
            
            Bitmap scaledThumbnail = Bitmap.createScaledBitmap(thumbnail, width, height, false);
            
            // The source is recycled after scaling, and callers receive only the scaled bitmap.
            thumbnail.recycle();
            thumbnail = scaledThumbnail;
        }

        return thumbnail;
    }
}
