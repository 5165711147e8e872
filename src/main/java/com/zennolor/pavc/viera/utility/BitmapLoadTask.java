/*
 * Loads one image URL off the main thread and hands the bitmap, with the caller's tag, to a
 * listener. loadBitmap first checks the shared soft-reference cache. On a miss it downloads to a
 * file in internal storage, or to external pictures storage when internal storage is not writable
 * and external storage is mounted, then decodes the file shrunk to fit the display. When neither
 * store is usable, the bundled no-image drawable is used instead; when the download fails with an
 * IOException, that drawable is returned as well. The result reaches the listener in
 * onPostExecute.
 */
package com.zennolor.pavc.viera.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;

import com.zennolor.pavc.viera.nrc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class BitmapLoadTask extends AsyncTask {
	private BitmapLoadListener listener;

	private String url;

	private File cacheDir;

	private int reqWidth;

	private int reqHeight;

	private Context context;

	private Object listenerTag;

	public BitmapLoadTask(Context context, BitmapLoadListener listener,
			String url, int width, int height, Object tag) {
		this.context = context;
		this.listener = listener;
		this.url = url;
		reqWidth = width;
		reqHeight = height;
		listenerTag = tag;
	}

	private Bitmap loadBitmap() {
		// A cache hit skips every download and storage branch, so the storage checks below only
		// matter on a miss.
		Bitmap bitmap = BitmapCache.getCachedBitmap(url);
		cacheDir = context.getFilesDir();
		boolean canStore = cacheDir.canWrite();

		try {
			if (bitmap == null) {
				if(canStore){
					cacheDir.mkdir();
					// Every download writes the same file name, replacing the previous image
					// before the new one is decoded.
					String fullPath = cacheDir.getPath() + "/DmpShowImage";
					bitmap = downloadTo(fullPath);
				} else {
					String state = Environment.getExternalStorageState();
					
					boolean sdAvailable = false;    
				    // Only MEDIA_MOUNTED makes external storage usable; every other state,
				    // read-only included, leads to the placeholder image.
				    if(state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
				        sdAvailable = true;
				    } else if(state.equalsIgnoreCase(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				        sdAvailable = false;
				    } else if(state.equalsIgnoreCase(Environment.MEDIA_REMOVED)) {
				        sdAvailable = false;
				    } else if(state.equalsIgnoreCase(Environment.MEDIA_SHARED)) {
				        sdAvailable = false;
				    } else if(state.equalsIgnoreCase(Environment.MEDIA_BAD_REMOVAL)) {
				        sdAvailable = false;
				    } else if(state.equalsIgnoreCase(Environment.MEDIA_CHECKING)) {
				        sdAvailable = false;
				    } else if(state.equalsIgnoreCase(Environment.MEDIA_NOFS)) {
				        sdAvailable = false;
				    } else if(state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTABLE)) {
				        sdAvailable = false;
				    } else if(state.equalsIgnoreCase(Environment.MEDIA_UNMOUNTED)) {
				        sdAvailable = false;
				    } else {
				        sdAvailable = false;
				    }
					
					if(sdAvailable) {
						cacheDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
						cacheDir.mkdir();
						String fullPath = cacheDir.getPath() + "/DmpShowImage";
						bitmap = downloadTo(fullPath);
					} else {
						bitmap = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.dmc_noimage);
					}
				}
				// Whatever was produced is cached, placeholder included, so later loads of this
				// URL reuse it instead of retrying.
				BitmapCache.putCachedBitmap(url, bitmap);
			}
		} catch (IOException e) {
			// The exception skips the cache put above, so a failed download is retried on the next
			// load of the same URL.
			bitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.dmc_noimage);
		}

		return bitmap;
	}

	/**
	 * Downloads the image at url to a file and decodes it scaled down to the
	 * display size
	 * 
	 * @param fullPath
	 *            Full path of destination file
	 * @return the decoded bitmap
	 */
	private Bitmap downloadTo(String fullPath) throws IOException {
		// Two connections are made: one reads the content length, the other copies the body.
		URL url = new URL(this.url);

		// Reading the length opens the connection, so its stream is closed again.
		URLConnection sizeConnection = url.openConnection();
		String msg = "size :" + sizeConnection.getContentLength();
		sizeConnection.getInputStream().close();

		// Both streams are closed when the copy ends, also on a failed read or write.
		try (InputStream input = url.openStream();
				OutputStream output = new FileOutputStream(fullPath)) {
			byte data[] = new byte[1024];
			int count;
			
			// The copy ends at end of stream or once the task is cancelled; a cancelled copy
			// leaves a partial file that is still decoded.
			while ((count = input.read(data)) > 0 && !isCancelled())
				output.write(data, 0, count);
			
			output.flush();
		}

		// load bitmap options without binding it to memory
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills options.outWidth and outHeight; decodeFile returns no bitmap
		// here.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fullPath, options);
		
		// calculate how much to scale it down
		final Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
		// The context must be an Activity for the window-manager lookup just above.
		final DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);
		int reqWidth = display.getWidth();
		int reqHeight = display.getHeight();
		
		int widthScale = 0;
		int heightScale = 0;
		// Each scale is the integer ratio plus one. For example, a 3000x2000 image on a 1080x1920
		// display gives 3000/1080+1 = 3 and 2000/1920+1 = 2, so inSampleSize is 3. A zero display
		// dimension leaves its scale at 0.
		if(reqWidth != 0) widthScale = (options.outWidth/reqWidth + 1);
		if(reqHeight != 0) heightScale = (options.outHeight/reqHeight + 1);
		options.inSampleSize = Math.max(widthScale, heightScale);
		options.inJustDecodeBounds = false;
		
		// load the scaled down bitmap
		return BitmapFactory.decodeFile(fullPath, options);

	}

	@Override
	protected final Object doInBackground(Object... params) {
		// This runs on the worker thread and ignores params; all inputs come from the constructor.
		return loadBitmap();
	}

	@Override
	protected final void onPostExecute(Object result) {
		// This runs on the main thread, so the listener may touch views.
		Bitmap bitmap = (Bitmap) result;
		super.onPostExecute(bitmap);
		if (listener != null) {
			listener.onBitmapLoaded(bitmap, listenerTag);
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
