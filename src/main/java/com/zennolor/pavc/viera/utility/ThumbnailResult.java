package com.zennolor.pavc.viera.utility;

import android.graphics.Bitmap;

import com.zennolor.pavc.viera.view.MediaType;

/*
<ThumbnailResult>

Provides a result class for getting the thumbnails for the media type
Details:
- ThumbnailResult holds a loaded thumbnail with its media type, id and tag.
*/

public final class ThumbnailResult {
	public MediaType type;
	public long id;
	public Bitmap bitmap;
	public Object tag;

// <ThumbnailResult>
// Description:
// Constructor
// Parameters:
// MediaType, id, tag, bitmap
// Return:
// None
// </ThumbnailResult
	public ThumbnailResult(final MediaType type, final long id,
			final Object tag, final Bitmap bitmap) {
		// tag comes before bitmap in the parameter list. The bitmap may be recycled once the load
		// task ends.
		this.type = type;
		this.id = id;
		this.tag = tag;
		this.bitmap = bitmap;
	}
}
