/*
 * Keeps bitmaps in a static map keyed by URI, each held through a soft reference so memory
 * pressure can clear it; a missing or cleared entry reads back as null.
 */
package com.zennolor.pavc.viera.utility;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class BitmapCache {
	final public static Bitmap getCachedBitmap(String uri) {
		if(cache.containsKey(uri)) {
			SoftReference<Bitmap> softRef = cache.get(uri);
			if(softRef != null) {
				return softRef.get();
			}
		}
		return null;
	}
	
	final public static void putCachedBitmap(String uri, Bitmap bitmap) {
		SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(bitmap);
		cache.put(uri, softRef);
	}
	
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();
}
