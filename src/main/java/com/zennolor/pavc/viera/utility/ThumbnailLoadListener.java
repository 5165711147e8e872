package com.zennolor.pavc.viera.utility;

import android.graphics.Bitmap;

import com.zennolor.pavc.viera.view.MediaType;

/*
<ThumbnailLoadListener>

Provides a listener interface for loading thumbnails in the dms/dmc screen
Details:
Interface designed for loading thumbnails in an async task
Calls once the thumbnail has loaded
*/

public interface ThumbnailLoadListener {
// <onThumbnailLoaded>
// Description:
// Listener for when a tumbnail has been loaded
// Parameters:
// type = media type being loaded
// id = id of the item being loaded, ie current position
// bitmap = the bitmap returned from the thumbnail load
// tag = object representing the thumbnail
// Return:
// None
// Notes:
// None
// </onThumbnailLoaded>
	void onThumbnailLoaded(MediaType type, long id, Bitmap bitmap, Object tag);
}
