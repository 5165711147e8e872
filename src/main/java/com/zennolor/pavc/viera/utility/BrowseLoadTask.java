/*
 * Pages through a container's children on a background thread, parses each page with DidlParser,
 * drops the items the app cannot show, and gives the rest thumbnails, icons and a selected flag.
 * The finished list goes to the listener on the UI thread. If a page cannot be fetched, the whole
 * browse restarts from container "0" and fallbackToRoot tells the listener so. A cancelled task
 * reports through onBrowseCancelled instead. The same instance runs once, as AsyncTask requires,
 * and containerId may be overwritten during that run.
 */
package com.zennolor.pavc.viera.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.zennolor.pavc.viera.common.ContentType;
import com.zennolor.pavc.viera.common.DidlParser;
import com.zennolor.pavc.viera.common.MediaItem;
import com.zennolor.pavc.viera.common.ResourceInfo;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.jni.DmpBrowseRes;
import com.zennolor.pavc.viera.nrc.R;

import java.util.ArrayList;
import java.util.List;

public final class BrowseLoadTask extends AsyncTask {
    /**
     * May be null; both callbacks check before calling it.
     */
    private BrowseLoadListener listener;
    private Activity activity;
    private Object pendingResult;
    private boolean fallbackToRoot;
    /**
     * Starts as the requested container and becomes "0" after a failed fetch, so it also tells the
     * loop whether the root has been tried.
     */
    private String containerId;

    public BrowseLoadTask(Activity activity, BrowseLoadListener listener, String containerId) {
        super();
        this.fallbackToRoot = false;
        this.activity = activity;
        this.listener = listener;
        this.pendingResult = null;
        this.containerId = containerId;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Waits three times 20 ms, 60 ms in all, before the first request.
        SystemClock.sleep(20L);
        SystemClock.sleep(20L);
        SystemClock.sleep(20L);
        // The activity's Application must be a VieraRemoteApplication, or this cast throws.
        VieraRemoteApplication application = (VieraRemoteApplication)this.activity.getApplication();
        // Read once per run and used below to hide DTCP content and to set each item's primary
        // flag.
        boolean hasDlnaPullApp = application.hasDlnaPullApp();
        ArrayList results = new ArrayList();
        // Index of the first child to ask for; it grows by the number each page returned.
        int offset = 0;
        // Checked before each page request; on cancel the partial list is returned, but AsyncTask
        // then calls onCancelled rather than onPostExecute.
        while(!this.isCancelled()) {
            TvController.getInstance();
            // A null response means this page of this container could not be fetched.
            DmpBrowseRes response = TvController.browseChildren(this.containerId, offset);
            if(response != null) {
                List<MediaItem> items = DidlParser.parseDidl(response.getResult());
                // Items are removed in place, so every removal steps index back one; after
                // removing index 2 of 5, index becomes 1, then 2 again, which now holds the former
                // fourth item.
                for(int index = 0; index < items.size(); ++index) {
                    Bitmap noImage = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.dmc_noimage);
                    // Each item's update ID is set to the response's update ID as a string.
                    items.get(index).setUpdateId(String.valueOf(response.getUpdateID()));
                    // Type 0 is drawn as a folder, with the tuner-folder picture when the item is
                    // active.
                    if(items.get(index).getType() == 0) {
                        Bitmap folderIcon = items.get(index).isActive()
                                ? BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.thumbnail_icon_tuner_folder)
                                : BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.thumbnail_icon_folder);

                        // Folders whose DTCP contents value is "All" are shown only when the pull
                        // app is present.
                        if("All".equals(items.get(index).getDtcpContents()) && !hasDlnaPullApp) {
                            items.remove(index);
                            --index;
                        }
                        else {
                            items.get(index).setSelected(true);
                            items.get(index).setThumbnail(folderIcon);
                            items.get(index).setIcon(null);
                        }
                    }
                    else if(items.get(index).getType() == 1) {
                        // Type 1 items are dropped when they refer to the live view, childless, or hold a
                        // DTCP VGA child without the pull app.
                        items.get(index).setPrimary(hasDlnaPullApp);
                        if(items.get(index).hasLiveViewRef()) {
                            items.remove(index);
                            --index;
                        }
                        else if(items.get(index).getChildren().isEmpty()) {
                            items.remove(index);
                            --index;
                        }
                        else {
                            ResourceInfo vgaChild = items.get(index).findVgaChild();
                            // Only a VGA child that is DTCP-protected drops the item, and only
                            // without the pull app.
                            if(vgaChild != null && !hasDlnaPullApp && vgaChild.isDtcp()) {
                                items.remove(index);
                                --index;
                            }
                            else {
                                items.get(index).hasChapterList();
                                MediaItem item = items.get(index);
                                ResourceInfo firstChild = item.getFirstChild();
                                // An item without a first child is kept as it is, with no
                                // thumbnail or selection set here.
                                if(firstChild != null) {
                                    // A missing MIME type keeps the item with the no-image
                                    // picture.
                                    if(firstChild.getMimeType() == null) {
                                        item.setSelected(true);
                                        item.setThumbnail(noImage);
                                    }
                                    else {
                                        String mimeType = firstChild.getMimeType();
                                        // Exact, case-sensitive comparison against the whole MIME
                                        // string, so a type carrying parameters, such as
                                        // "audio/L16;rate=44100", is not matched and the item is
                                        // dropped.
                                        boolean supported = mimeType.equals("image/jpeg")
                                                || mimeType.equals("video/mp4")
                                                || mimeType.equals("video/webm")
                                                || mimeType.equals("video/x-matroska")
                                                || mimeType.equals("audio/mp4")
                                                || mimeType.equals("audio/mpeg")
                                                || mimeType.equals("audio/wav")
                                                || mimeType.equals("audio/L16")
                                                || mimeType.equals("audio/wave")
                                                || mimeType.equals("audio/aac")
                                                || mimeType.equals("audio/x-flac")
                                                || mimeType.equals("audio/flac")
                                                || mimeType.equals("application/x-dtcp1")
                                                || mimeType.equals("video/vnd.dlna.mpeg-tts");

                                        if(!supported) {
                                            items.remove(index);
                                            --index;
                                        }
                                        else if(firstChild.getContentType() == ContentType.AUDIO) {
                                            Bitmap thumbnail = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.thumbnail_music_jacket_less);
                                            item.setSelected(true);
                                            item.setThumbnail(thumbnail);
                                            item.setIcon(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.contents_icon_music));
                                        }
                                        else if(firstChild.getContentType() == ContentType.IMAGE) {
                                            // Image items get no thumbnail here; MediaListAdapter
                                            // loads one from findPrimaryChild's URL or shows a
                                            // photo placeholder. Only items without a primary
                                            // child are marked selected.
                                            if(item.hasPrimaryChild()) {
                                                item.setSelected(false);
                                            }
                                            else {
                                                item.setSelected(true);
                                            }
                                        }
                                        else if(firstChild.getContentType() == ContentType.VIDEO) {
                                            Bitmap thumbnail;
                                            // A LiveViewUpdateID goes before an active tuner,
                                            // which takes precedence over the plain video
                                            // thumbnail.
                                            if(item.hasLiveViewUpdateId()) {
                                                item.setSelected(true);
                                                thumbnail = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.thumbnail_live);
                                            }
                                            else if(item.isActive()) {
                                                item.setSelected(true);
                                                thumbnail = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.thumbnail_tunner);
                                            }
                                            else {
                                                item.setSelected(true);
                                                thumbnail = BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.thumbnail_video);
                                            }

                                            item.setThumbnail(thumbnail);
                                            item.setIcon(BitmapFactory.decodeResource(this.activity.getResources(), R.drawable.contents_icon_video));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Only items that survived the filtering reach the result.
                results.addAll(items);
                // With 120 total matches and 50 per page, offset becomes 50, 100, then 150, and
                // the third page ends the browse.
                offset = response.getNumberReturned() + offset;
                if(offset < response.getTotalMatches()) {
                    continue;
                }

                return results;
            }

            // A failure on the root ends the loop, so the fallback is tried only once; a root
            // failure on a later page keeps the earlier pages.
            if(this.containerId.equals("0")) {
                break;
            }

            // Retry from the root container, from its first page, when the requested one cannot be
            // browsed; what its earlier pages gave is dropped.
            this.fallbackToRoot = true;
            this.containerId = "0";
            offset = 0;
            results.clear();
        }

        // Reached only after cancellation or a root failure.
        return results;
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        if(this.listener != null) {
            this.listener.onBrowseCancelled();
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
        if(this.listener != null) {
            this.listener.onBrowseResult(((List)result), this.fallbackToRoot);
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
