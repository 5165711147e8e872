package com.zennolor.pavc.viera.utility;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.zennolor.pavc.viera.view.MediaType;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/*
<ThumbnailLoadTask>

Provides a AsyncTask for loading the thumbnails in the background in the dms/dmc screen
Details:
- Asynchronous task to load thumbnails
- Takes a listener that is notified of each loaded thumbnail
- Takes thumbnail requests from a queue
- Caches loaded thumbnails through soft references
*/

public final class ThumbnailLoadTask extends AsyncTask {
	private ThumbnailLoadListener listener;
	private ContextWrapper context;
	private BlockingQueue queue;
	private boolean paused = false;
	/**
	 * The single permit is shared by the worker and setPaused. While setPaused holds it, the
	 * worker blocks before creating its next thumbnail.
	 */
	private Semaphore semaphore = new Semaphore(1);

// <ThumbnailLoadTask>
// Description:
// Constructor
// </ThumbnailLoadTask>
	public ThumbnailLoadTask(final ContextWrapper contextWrapper,
			final ThumbnailLoadListener listener) {
		this.listener = listener;
		this.context = contextWrapper;
		queue = new LinkedBlockingQueue();
	}

	
// <loadThumbnails>
// Description:
// Given a thumbnail key, creates and loads the thumbnail into an array
// Parameters:
// None
// Return:
// Void
// </loadThumbnails>
	private Void loadThumbnails() {
		ThumbnailKey query;
		// Strong references to the 100 most recently created bitmaps, so the soft references in
		// buffered are not cleared for these.
		final LinkedList retainers = new LinkedList();
		// Maps a key to the stored key for the same type and id, whose bitmapRef is reused on a
		// hit.
		final Map buffered = new HashMap();
		while (!isCancelled()) {
			try {
				// take blocks until a request arrives. It runs before acquire, so while paused one
				// request waits dequeued. An interrupt ends the loop, and any dequeued request is
				// dropped.
				query = (ThumbnailKey)queue.take();
				semaphore.acquire(1);
			} catch (InterruptedException e) {
				break;
			}
			if (query != null) {
				ThumbnailKey cachedKey = (ThumbnailKey)buffered.get(query);
				Bitmap thumbnail = null;
				if (cachedKey != null) {
					thumbnail = (Bitmap)cachedKey.bitmapRef.get();
				}
				// Cache hit: the new key shares the existing reference.
				if (thumbnail != null) {
					query.bitmapRef = cachedKey.bitmapRef;
				} else {
					thumbnail = ThumbnailAdapter.createThumbnail(
							context, query.type, query.id);
					query.bitmapRef = new SoftReference(thumbnail);
					// When an entry already exists with a collected bitmap, put keeps the old key
					// object and stores this key as the value.
					buffered.put(query, query);
					retainers.add(thumbnail);
					// The 101st created bitmap drops the oldest strong reference, leaving that
					// bitmap held only softly.
					if (retainers.size() > 100) {
						retainers.removeFirst();
					}
				}
				// Delivers one result per call to onProgressUpdate on the UI thread.
				publishProgress(new ThumbnailResult[] {new ThumbnailResult(query.type, query.id,
							query.tag, thumbnail)});
				semaphore.release(1);
			}
		}
		// Recycles every cached bitmap that is still reachable, including ones already handed to
		// the listener. Those must not be drawn after the task ends.
		for (Iterator it = buffered.values().iterator(); it.hasNext();) {
			ThumbnailKey cachedKey = (ThumbnailKey)it.next();
			Bitmap bitmap = (Bitmap)cachedKey.bitmapRef.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		return null;
	}

// <cancelLoading>
// Description:
// Cancels the loading of the thumbnail
// Parameters:
// None
// Return:
// None
// </cancelLoading>
	public final void cancelLoading() {
		// The interrupt wakes a worker blocked in take or acquire.
		cancel(true);
	}

// <enqueue>
// Description:
// Enqueues a file when a thumbnail is required to be loaded
// Parameters:
// type = media type of the item
// id = id of the item
// tag = object passed back with the result
// Return:
// None
// </enqueue>
	public final void enqueue(final MediaType type, final long id,
			final Object tag) {
		try {
			queue.put(new ThumbnailKey(type, id, tag));
		} catch (InterruptedException ie) {
			Log.w("DmsDmcThumbnailLoadThread", ie.getMessage(), ie);
		}
	}

// <prioritize>
// Description:
// Reorders a set of the thumbnails in the queue based on currently seen items
// and prioritizes them
// Parameters:
// set = set containing seen thumbnails
// Return:
// None
// </prioritize>
	public final void prioritize(final Set set) {
		// Requests whose key is in set go first, then the rest, and each group keeps its queue
		// order. Matching uses type and id only. Requests added during the drain end up ahead of
		// both groups.
		List list = new ArrayList();
		queue.drainTo(list);
		try {
			for (Iterator it = list.iterator(); it.hasNext();) {
				ThumbnailKey key = (ThumbnailKey)it.next();
				if (set.contains(key)) {
					queue.put(key);
				}
			}
			for (Iterator it = list.iterator(); it.hasNext();) {
				ThumbnailKey key = (ThumbnailKey)it.next();
				if (!set.contains(key)) {
					queue.put(key);
				}
			}
		} catch (InterruptedException ie) {
			Log.w("DmsDmcThumbnailLoadThread", ie.getMessage(), ie);
		}
	}

// <setPaused>
// Description:
// Pause the thumbnail loading so we do not slow down the operation of
// the application
// Parameters:
// flag = Whether to pause the thread or not
// Return:
// None
// </setPaused>
	public final void setPaused(final boolean flag) {
		// Only a change of state takes or returns the permit, so repeated calls with the same flag
		// do nothing. Pausing blocks the caller until the worker finishes its current thumbnail.
		if (paused && !flag) {
			semaphore.release(1);
		} else if (!paused && flag) {
			try {
				semaphore.acquire(1);
			} catch (InterruptedException ie) {
				Log.w("DmsDmcThumbnailLoadThread", ie.getMessage(), ie);
			}
		}
		paused = flag;
	}

// <doInBackground>
// Description:
// Called in background to load up the thumbnails
// Parameters:
// params = parameters before loading
// Return:
// null
// </doInBackground>
	protected final Object doInBackground(final Object... params) {
		return loadThumbnails();
	}

// <onProgressUpdate>
// Description:
// Sends the progress of thumbnail loading
// Parameters:
// progress = array of thumbnail results
// Return:
// None
// </onProgressUpdate>
	protected final void onProgressUpdate(final Object... progress) {
		// The cast holds because loadThumbnails passes a ThumbnailResult[]. Only its single
		// element is used.
		ThumbnailResult[] results = (ThumbnailResult[])progress;
		super.onProgressUpdate(results);
		if (listener != null) {
			ThumbnailResult res = results[0];
			listener.onThumbnailLoaded(res.type, res.id, res.bitmap, res.tag);
		}
	}
}
