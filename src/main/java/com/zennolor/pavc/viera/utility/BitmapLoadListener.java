/*
 * Callback that receives a loaded bitmap together with the caller's tag object.
 */
package com.zennolor.pavc.viera.utility;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
	public void onBitmapLoaded(Bitmap bitmap, Object tag);
}
