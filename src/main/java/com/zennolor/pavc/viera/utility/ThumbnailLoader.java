/*
 * Loads a thumbnail for an ImageView from a bitmap cache or, on a miss, by downloading and
 * decoding the URL and storing the result in the cache. The view's tag is saved at construction.
 * onPostExecute applies the bitmap to the view and the media item only while the tag still
 * matches, so a view reused for another item is not overwritten.
 */
package com.zennolor.pavc.viera.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.zennolor.pavc.viera.common.MediaItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class ThumbnailLoader extends AsyncTask {
    
    private ImageView view;
    private String tag;
    private String url;

    private MediaItem item;
    private int height;
    private int width;

    public ThumbnailLoader(ImageView imageView, String uri, int maxWidth, int maxHeight, MediaItem mediaItem) {
	url = uri;
	view = imageView;
	// The view must already have a non-null tag, and its string form is the value compared in
	// onPostExecute.
	tag = imageView.getTag().toString();
	width = maxWidth;
	height = maxHeight;
	item = mediaItem;
    }
    
    private Bitmap decodeBitmap() {
        Bitmap bitmap = BitmapCache.getCachedBitmap(url);
        
        if (bitmap == null) {
            
            try {
                URL thumbUrl = new URL(url);
                InputStream iconStream = thumbUrl.openStream();
                
                bitmap = BitmapFactory.decodeStream(iconStream);
                iconStream.close();
                BitmapCache.putCachedBitmap(url, bitmap);
                
            } catch (MalformedURLException urlException) {
                
            } catch (IOException brokenPipe) {
                
            }
        }
        
        return bitmap;
    }

    @Override
    protected final Object doInBackground(Object... params) {
	return decodeBitmap();
    }

    @Override
    protected final void onPostExecute(Object result) {
	Bitmap bitmap = (Bitmap)result;
	
        super.onPostExecute(bitmap);
        
        // A null bitmap or a changed tag leaves both the view and the item untouched.
        if (tag.equals(view.getTag()) && bitmap != null) {
    
    	    item.setThumbnail(bitmap);
    	    view.setImageBitmap(bitmap);
        }
    }

    @Override
    protected final void onPreExecute() {
	super.onPreExecute();
    }
}
