/*
 * Builds, off the UI thread, the list of media entries shown for one browsing level.
 * doInBackground picks a loader by the integer code in its first parameter: top-level categories;
 * the indexed videos, images or audio; or a folder's sub-folders plus its media. Each media loader
 * queries the MediaStore and keeps the rows that isPlayable accepts, or every row when the
 * application object allows all contents. It then copies the columns onto ContentItem setters.
 * onPreExecute shows the progress dialog, and onPostExecute dismisses it and hands the list and
 * listenerArg to the ListLoadListener on the UI thread.
 */
package com.zennolor.pavc.viera.utility;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zennolor.pavc.viera.activity.DmsDmcActivity;
import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.jni.DmcProtocolInfoRes;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.view.MediaType;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class MediaListTask extends AsyncTask {
    /**
     * Answers from addContents that make isPlayable reject a file; any other answer counts as
     * acceptance.
     */
    private static final String[] rejectedResults = { "content_unknown", "content_max", "error"};
    private DmsDmcActivity activity;
    private ListLoadListener listener;
    private String folderPath;
    private ProgressDialog progressDialog;
    /**
     * Opaque value handed back unchanged as the second argument of onListLoaded.
     */
    private Object listenerArg;
    /**
     * A null value makes isPlayable accept every file.
     */
    private DmcProtocolInfoRes protocolInfo;
    /**
     * Used only by the loaders, which all run from doInBackground on the worker thread; that
     * matters because SimpleDateFormat keeps mutable state. It formats in the device's default
     * time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    public MediaListTask(DmsDmcActivity activity, ListLoadListener listener, String folderPath, ProgressDialog progressDialog, Object listenerArg) {
        this.activity = activity;
        this.listener = listener;
        this.folderPath = folderPath;
        this.progressDialog = progressDialog;
        this.listenerArg = listenerArg;
        // Fetched once here, so isPlayable always uses the object returned when the task was
        // created.
        this.protocolInfo = activity.getProtocolInfo();
    }

    /**
     * True if any video, image or audio row's path lies inside folderPath, at any depth. Stops at
     * the first hit and closes each cursor before the next query. False if there is no resolver.
     */
    private Boolean hasMediaInFolder(String folderPath) {
        String selection = "_data like ?";
        // Example: "/media/Pics" gives "/media/Pics/%", which matches both "/media/Pics/a.jpg" and
        // "/media/Pics/x/b.jpg".
        String[] selectionArgs = { folderPath + "/%" };
        ContentResolver cr = activity.getContentResolver();
        if (cr == null) {
            return false;
        } else {
        	Cursor cursor = null;
            try { // video
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    // Resetting the shared variable stops a later finally block from closing this
                    // cursor a second time if the next query throws before reassigning it.
                    cursor = null;
                }
            }

            try { // image
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            try { // audio
                cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);
                if (cursor != null && cursor.getCount() > 0) {
                    return true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                    cursor = null;
                }
            }

            return false;
        }
    }

    private List loadVideos() {
        List list = new ArrayList();
        // One decoded icon is shared by every video item in the returned list.
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.contents_icon_video);
        MediaType mediaType = MediaType.VIDEO;
        String whereClause = null;
        String[] whereArgs = null;
        if (folderPath != null) {
            String tempFolder = folderPath + "/";
            // only direct children of the folder, not files in its sub-folders
            whereClause = "_data like ? AND " + "_data not like ?";
            // Example: folderPath "/media/Pics" gives "/media/Pics/%" and "/media/Pics/%/%".
            // "/media/Pics/a.mp4" matches only the first pattern and is kept, while
            // "/media/Pics/x/b.mp4" matches both and is excluded. A null folderPath applies no
            // filter, so every indexed video is returned.
            whereArgs = new String[] { tempFolder + "%", tempFolder + "%/" + "%" };
        }

        ContentResolver cr = activity.getContentResolver();
        // Newest first by DATE_TAKEN.
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, whereClause, whereArgs, MediaStore.Video.Media.DATE_TAKEN + " desc");
        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContentItem item = new ContentItem();
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
                    String resolution = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.RESOLUTION));
                    String size = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    // isPlayable is evaluated before the all-contents check, so its addContents
                    // probe still runs for each row even when all contents are allowed. The null
                    // file name skips its audio-only rules.
                    if (isPlayable(mimeType, null, data) || ((VieraRemoteApplication) activity.getApplication()).isAllContentsAllowed()) {
                        long durationInMls = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                        String duration = MediaUtils.formatDuration(durationInMls);
                        long dataTakenInMls = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_TAKEN));
                        Date date = new Date(dataTakenInMls);
                        // DATE_TAKEN is already in milliseconds, so it goes straight into Date and
                        // is printed as yyyy/MM/dd HH:mm:ss.
                        String modifiedTime = dateFormat.format(date);
                        long mid = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                        // The row's _ID is stored as the timestamp; the formatted date goes into
                        // path instead.
                        item.setTimestamp(mid);
                        // file entry
                        item.setId(2);
                        item.setType(mediaType);
                        item.setThumbnail(b);
                        item.setTitle(name);
                        // Fields carry other data: path holds the date text, creator the MIME
                        // type, dateText the duration, sizeText the resolution, parentId the byte
                        // size and uri the file path.
                        item.setPath(modifiedTime);
                        item.setCreator(mimeType);
                        item.setDateText(duration);
                        item.setSizeText(resolution);
                        item.setParentId(size);
                        item.setUri(data);
                        list.add(item);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    private boolean isPlayable(String mimeType, String fileName, String data) {
        // Each early return here and below accepts the file without checking anything: Wi-Fi off,
        // no protocol info, or no sink string.
        if (!activity.isWifiOn()) {
            return true;
        }

        if (protocolInfo == null) {
            return true;
        }

        if (fileName != null) {
            // Only loadAudio passes a file name. An MPEG audio file whose path contains ".mp3" or
            // ".MP3" anywhere is accepted without consulting the sink.
            if (mimeType.equals("audio/mpeg")) {
                if (fileName.indexOf(".mp3") >= 0 || fileName.indexOf(".MP3") >= 0) {
                    return true;
                }
            } else if (mimeType.equals("audio/x-wav")) {
                // A WAV file is looked up in the sink under audio/L16 rather than its own MIME
                // type.
                mimeType = "audio/L16";
            }
        }

        String sink = protocolInfo.getSink();

        if (sink == null) {
            return true;
        }

        // Plain substring search: the sink only has to contain the MIME type somewhere, for
        // example "audio/L16" inside a longer list of entries.
        if (sink.indexOf(mimeType) >= 0) {
            // addContents serves as a probe. Any result listed in rejectedResults rejects the file.
            // Otherwise the entry is removed again, so an accepted file leaves no registration
            // behind.
            String result = TvController.getInstance().addContents(data, null);
            for (int i = 0; i < rejectedResults.length; i++) {
                if (result.equals(rejectedResults[i])) {
                    return false;
                }
            }
            TvController.getInstance().removeContents(data);
            return true;
        }
        // Not supported
        return false;
    }

    private List loadImages() {
        List list = new ArrayList();
        MediaType mediaType = MediaType.IMAGE;
        String where = null;
        String[] whereArgs = null;
        if (folderPath != null) {
            String tempFolder = folderPath + "/";
            // only direct children of the folder, not files in its sub-folders
            where = "_data like ? AND " + "_data not like ?";
            whereArgs = new String[] { tempFolder + "%", tempFolder + "%/" + "%" };
        }

        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = null;
        if (cr != null) {
            // Newest first by DATE_TAKEN. Without a resolver the cursor stays null and an empty
            // list is returned.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, where, whereArgs, MediaStore.Images.Media.DATE_TAKEN + " desc");
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContentItem item = new ContentItem();
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    String size = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // The file name passed is null, so image MIME types are matched against the
                    // sink directly.
                    if (isPlayable(mimeType, null, data) || ((VieraRemoteApplication) activity.getApplication()).isAllContentsAllowed()) {
                        long dataTakenInMls = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
                        Date date = new Date(dataTakenInMls);
                        String modifiedTime = dateFormat.format(date);
                        long mid = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        item.setTimestamp(mid);
                        // file entry
                        item.setId(2);
                        item.setUri(data);
                        item.setTitle(name);
                        item.setType(mediaType);
                        // Images get no icon and no soft-reference thumbnail. Otherwise the
                        // mapping follows loadVideos, with the byte size in parentId and the MIME
                        // type in creator.
                        item.setThumbnail(null);
                        item.setPath(modifiedTime);
                        item.setParentId(size);
                        item.setCreator(mimeType);
                        list.add(item);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    private List loadAudio() {
        List list = new ArrayList();
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.contents_icon_music);
        MediaType mediaType = MediaType.AUDIO;
        // Two bitmaps are decoded per call: the music icon, set as each item's thumbnail, and a
        // jacket placeholder held only through a SoftReference.
        Bitmap defaultThumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.thumbnail_music_jacket_less);
        String whereClause = null;
        String[] whereArgs = null;
        if (folderPath != null) {
            String tempFolder = folderPath + "/";
            // only direct children of the folder, not files in its sub-folders
            whereClause = "_data like ? AND " + "_data not like ?";
            whereArgs = new String[] { tempFolder + "%", tempFolder + "%/" + "%" };
        }

        ContentResolver cr = activity.getContentResolver();
        Cursor cursor = null;
        if (cr != null) {
            // Audio is sorted by DATE_MODIFIED, unlike the other loaders, which sort by
            // DATE_TAKEN.
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, whereClause, whereArgs, MediaStore.Audio.Media.DATE_MODIFIED + " desc");
        }

        try {
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ContentItem item = new ContentItem();
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String artistName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
                    // The file path is passed as both fileName and data, which turns on the MP3
                    // and WAV rules in isPlayable.
                    if (isPlayable(mimeType, data, data) || ((VieraRemoteApplication) activity.getApplication()).isAllContentsAllowed()) {
                        String size = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
                        int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                        String durationText = MediaUtils.formatDuration(duration);
                        // DATE_MODIFIED is in seconds, so it is scaled to milliseconds:
                        // 1,500,000,000 becomes 1,500,000,000,000 before the Date is built.
                        long dataTakenInMls = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED)) * 1000;
                        Date date = new Date(dataTakenInMls);
                        String modifiedTime = dateFormat.format(date);
                        // file entry
                        item.setId(2);
                        // Each item gets its own SoftReference, but all of them point at the same
                        // decoded placeholder.
                        SoftReference ref = new SoftReference((defaultThumb));
                        item.setThumbnailRef(ref);
                        item.setType(mediaType);
                        item.setThumbnail(b);
                        item.setTitle(name);
                        item.setPath(modifiedTime);
                        item.setCreator(mimeType);
                        // The album goes into extra and the artist into info; the other fields
                        // follow the video mapping.
                        item.setExtra(albumName);
                        item.setInfo(artistName);
                        item.setDateText(durationText);
                        item.setParentId(size);
                        item.setUri(data);
                        list.add(item);
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return list;
    }

    private List loadFolders() {
        List list = new ArrayList();
        MediaType mediaType = MediaType.FOLDER;
        Bitmap b = BitmapFactory.decodeResource(activity.getResources(), R.drawable.thumbnail_icon_folder);

        File parentFile = new File(folderPath);
        // A missing, non-directory or unreadable path yields an empty list rather than an error.
        if (!parentFile.exists() || !parentFile.isDirectory() || !parentFile.canRead()) {
            return list;
        }
        String[] files = parentFile.list();
        for (int i = 0; i < files.length; i++) {
            // Child paths are joined with "/": "/media/Pics" and "x" give "/media/Pics/x".
            File file = new File(parentFile.getPath() + "/" + files[i]);
            if (!file.isDirectory()) {
                continue;
            }
            // A sub-folder is listed only when the MediaStore holds at least one video, image or
            // audio row somewhere beneath it. This costs up to three queries per sub-folder.
            if (!hasMediaInFolder(file.getPath())) {
                continue;
            }
            ContentItem item = new ContentItem();
            // folder entry
            item.setId(1);
            item.setUri(file.getAbsolutePath());
            item.setTitle(file.getName());
            // The folder icon is shared; each item holds it through its own SoftReference and
            // leaves the direct thumbnail null.
            SoftReference ref = new SoftReference((b));
            item.setThumbnailRef(ref);
            item.setType(mediaType);
            item.setThumbnail(null);
            list.add(item);
        }
        return list;
    }

    private List loadCategories() {
        List list = new ArrayList();
        // names and types are parallel arrays read by the same index, so they must keep the same
        // length and order.
        String[] names = DmsDmcActivity.folderNames;
        MediaType[] types = DmsDmcActivity.folderTypes;
        for (int i = 0; i < names.length; i++) {
            // The audio category is hidden only when the frame rate is normal and the region is
            // Japanese; doInBackground applies the same rule to folder listings.
            if (types[i] == MediaType.FOLDER_AUDIO && TvController.getInstance().isFrameRateNormal() && RegionConfig.getInstance().isJapanese()) {
                continue;
            }
            ContentItem item = new ContentItem();
            item.setUri(names[i]);
            // folder entry
            item.setId(1);
            item.setTitle(names[i]);
            item.setType(types[i]);
            item.setThumbnail(null);
            // A thumbnail is built per category from its type and kept only through a
            // SoftReference.
            Bitmap b = ThumbnailAdapter.createThumbnail(activity, types[i], -1L);
            SoftReference ref = new SoftReference(b);
            item.setThumbnailRef(ref);
            list.add(item);
        }
        return list;
    }

    @Override
    protected final Object doInBackground(Object... params) {
        List newList = null;
        // params[0] must be an Integer type code: 1 categories, 2 images, 3 videos, 4 audio, 5 a
        // folder's contents. Unboxing throws if it is null.
        int type = (Integer) params[0];
        if (type == 3) {
            // videos
            newList = loadVideos();
        } else if (type == 2) {
            // images
            newList = loadImages();
        } else if (type == 4) {
            // audio
            newList = loadAudio();
        } else if (type == 5) {
            // folder contents: sub-folders, then videos, images and audio
            newList = new ArrayList();
            // The merged list puts sub-folders first, then videos, images and audio, with each
            // part keeping its own sort order.
            newList.addAll(loadFolders());
            newList.addAll(loadVideos());
            newList.addAll(loadImages());
            // This is the negation of the loadCategories rule: audio is left out only for a normal
            // frame rate in the Japanese region.
            if (!TvController.getInstance().isFrameRateNormal() || !RegionConfig.getInstance().isJapanese()) {
                newList.addAll(loadAudio());
            }
        } else if (type == 1) {
            // top-level categories
            newList = loadCategories();
        }

        // An unknown type code leaves newList null, so the listener receives an empty list instead
        // of null.
        if (newList == null) {
            newList = new ArrayList();
        }
        return newList;
    }

    @Override
    protected final void onPreExecute() {
        // called on UI thread
        super.onPreExecute();

        // The message text comes from RegionConfig for key 61, and the dialog is visible before
        // doInBackground starts.
        this.progressDialog.setMessage(RegionConfig.getInstance().getLocationName(this.activity, 61));
        this.progressDialog.show();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // called on UI thread
        List newList = (List) result;
        super.onPostExecute(newList);

        // The reference is dropped after dismissal, so this task never touches the dialog again.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }

        if (this.listener != null) {
            // The listener receives the list and listenerArg on the UI thread; with no listener
            // the result is discarded.
            this.listener.onListLoaded(newList, this.listenerArg);
        }
    }
}
