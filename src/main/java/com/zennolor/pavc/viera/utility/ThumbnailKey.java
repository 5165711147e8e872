package com.zennolor.pavc.viera.utility;

import com.zennolor.pavc.viera.view.MediaType;

import java.lang.ref.Reference;

/*
<ThumbnailKey>

Provides a key class for loading the thumbnails for the media types
Details:
- ThumbnailKey is used by the ThumbnailLoadTask.  It keeps track of the id and media type of a thumbnail
- SoftReferences are used so bitmaps may be gracefully GC'd by system
*/

public final class ThumbnailKey {
	/**
	 * Stays null until the load task sets it.
	 */
	public Reference bitmapRef;
	public MediaType type;
	public long id;
	public Object tag;

// <ThumbnailKey>
// Description:
// Constructor
// Parameters:
// MediaType, id
// Return:
// None
// </ThumbnailKey
	public ThumbnailKey(final MediaType type, final long id) {
		this.type = type;
		this.id = id;
	}
	
// <ThumbnailKey>
// Description:
// Constructor
// Parameters:
// MediaType, id, tag
// Return:
// None
// </ThumbnailKey
	ThumbnailKey(final MediaType type, final long id,
			final Object tag) {
		this.type = type;
		this.id = id;
		this.tag = tag;
	}
	
// <equals>
// Description:
// Determines if two thumbnail keys are the same
// Parameters:
// None
// Notes:
// None
// </equals>
	@Override public final boolean equals(final Object obj) {
		ThumbnailKey key;
		if (!(obj instanceof ThumbnailKey)) {
			return false;
		}
		key = (ThumbnailKey)obj;
		// tag and bitmapRef are ignored, so a repeated request for the same type and id matches
		// the cache and prioritize.
		return type == key.type && id == key.id;
	}
	
// <hashCode>
// Description:
// Unique identification for the key
// Parameters:
// None
// Notes:
// None
// </hashCode>
	@Override public final int hashCode() {
		// The id is truncated to its low 32 bits and shifted, with the ordinal ORed into the low
		// bits. For example, id 3 with ordinal 2 gives 48|2 = 50. A null type throws here.
		return (int)id << 4 | type.ordinal();
	}
}
