/*
 * Runs the media screen: it browses media lists loaded by MediaListTask, plays a chosen item on
 * this device or on the TV through PlaybackView, and offers the TV's current content for download
 * through a share button. Browsing goes through loadWithMode, which starts the background task;
 * its result comes back in onListLoaded, which binds a list or grid adapter chosen by screen
 * orientation and, for PLAYER, FILE_DETAIL or PLAY_ALL settings, finds the item and resumes
 * playback or details. browseState holds the place status and paths that the back button, the
 * lifecycle methods and save/restore read and write. currentUri and dmcState mirror the renderer's
 * track, as reported by onTrackChanged and polled by updateSwipeShare, and they drive the share
 * button, its long-press download panel and onSelected. The server and DMC start in onCreate,
 * onResume and on reconnection, and stop in onDestroy or when the connection is lost.
 */
package com.zennolor.pavc.viera.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.activity.state.BrowseState;
import com.zennolor.pavc.viera.activity.state.PlayState;
import com.zennolor.pavc.viera.activity.state.ScreenMode;
import com.zennolor.pavc.viera.activity.state.ViewMode;
import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.common.DeviceEntry;
import com.zennolor.pavc.viera.common.ErrorDialog;
import com.zennolor.pavc.viera.common.ErrorToast;
import com.zennolor.pavc.viera.common.IpAddressUtil;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.jni.DmcProtocolInfoRes;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.ButtonImageLoader;
import com.zennolor.pavc.viera.utility.DownloadCallback;
import com.zennolor.pavc.viera.utility.ListLoadListener;
import com.zennolor.pavc.viera.utility.MediaListTask;
import com.zennolor.pavc.viera.utility.MediaUtils;
import com.zennolor.pavc.viera.utility.ThumbnailAdapter;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;
import com.zennolor.pavc.viera.view.MediaType;
import com.zennolor.pavc.viera.view.OnActionListener;
import com.zennolor.pavc.viera.view.OnSwipeListener;
import com.zennolor.pavc.viera.view.OperationFrameView;
import com.zennolor.pavc.viera.view.SwipeFrameView;
import com.zennolor.pavc.viera.view.PlaybackView;
import com.zennolor.pavc.viera.view.SelectionListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity browses local media, plays it on this device, and plays it on
 * the TV through the DMC.
 */
public class DmsDmcActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener, View.OnTouchListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, DownloadCallback, ListLoadListener,
        SelectionListener, OnActionListener, OnSwipeListener {

    /**
     * Default names for the standard folders. These names can be changed later.
     */
    public static final String[] folderNames = { "Video", "Music", "Image", "User" };

    /**
     * Type of each standard folder.
     */
    public static final MediaType[] folderTypes = {
            MediaType.FOLDER_VIDEO, MediaType.FOLDER_AUDIO,
            MediaType.FOLDER_IMAGE, MediaType.FOLDER_USER };

    /**
     * Current state of the list or grid view.
     */
    ViewMode listGridStatus;

    /**
     * The grid view in the screen.
     */
    GridView gridView = null;

    /**
     * The list view in the screen.
     */
    ListView listView = null;

    /**
     * Reference to playback player panel.
     */
    private PlaybackView playerPanel;

    /**
     * True if long-pressed.
     */
    private Boolean itemLongPressed;

    /**
     * Back status of DMS, include Video, Music, Image 3 type. in addition,
     * update it while changing status at onClick().
     */
    BrowseState browseState;

    /**
     * Panel shown on long press of a list item.
     */
    private SwipeFrameView upFlickPanel;

    /**
     * Panel shown on long press of the share button.
     */
    private OperationFrameView downFlickPanel;

    /**
     * Current x coordinate of touch event.
     */
    private int touchX;

    /**
     * Current y coordinate of touch event.
     */
    private int touchY;

    /**
     * True if the player screen is shown.
     */
    private boolean playerVisible;

    /**
     * Placeholder for downloading thumbnail. Hidden in general.
     */
    private ImageButton shareButton;

    /**
     * Background task for downloading thumbnail.
     */
    private ButtonImageLoader thumbnailTask;

    /**
     * Header area above the list.
     */
    private LinearLayout headerLayout;

    /**
     * The frame around the share button.
     */
    private FrameLayout swipeShareFrame;

    /**
     * Container for file details.
     */
    private ViewGroup detailScreen;

    /**
     * The progress indicator used when loading content. Valid only when a task
     * is running.
     */
    private ProgressDialog progressDialog;

    /**
     * The thread used for loading content objects. This must be stopped when
     * this Activity is paused.
     */
    MediaListTask listLoadTask;

    /**
     * Set when the list should scroll to scrollTargetPath after the next load.
     */
    private boolean pendingScroll;

    /**
     * Target path for pending operation mentioned above.
     */
    String scrollTargetPath;

    /**
     * URI of the content currently played by the renderer.
     */
    private String currentUri = null;

    /**
     * State of the content currently played by the renderer.
     */
    private DmcState dmcState;

    /**
     * Slide-in animation loaded in onCreate and restarted on the share frame by updateSwipeShare
     * each time new renderer content becomes shareable.
     */
    private Animation slideDownAnimation;

    /**
     * True while the share button's long-press panel is open. onTouch forwards later touch events
     * to that panel while it is set, and onSelected downloads only when it is set. Cleared on
     * selection, configuration change and pause.
     */
    private boolean downPanelOpen;

    /**
     * Port of the embedded HTTP server.
     */
    private int httpPort = 55108;

    /**
     * Receives the renderer's protocol info through fetchProtocolInfo. It is set to null when the
     * connection is lost and recreated on reconnection or resume, so getProtocolInfo can return
     * null in between.
     */
    private DmcProtocolInfoRes protocolInfo = new DmcProtocolInfoRes();

    /**
     * Registered in onResume for finished media scans on file URIs and unregistered in onPause;
     * the two calls must stay paired.
     */
    private BroadcastReceiver mediaScanReceiver = new MediaStorageReceiver(this);

    /**
     * Currently selected item in the list or grid view.
     */
    private ContentItem selectedItem = null;

    /**
     * Playlist URLs built by buildPlaylist, each the local HTTP base URL followed by one item URI;
     * index-aligned with folderItems.
     */
    private ArrayList folderUrls;

    /**
     * Playlist items matching folderUrls entry for entry; both lists and selectedFolderIndex are
     * handed to the player together in showPlayerPanel.
     */
    private ArrayList folderItems;

    /**
     * Position within folderItems of the item the user picked, which differs from its adapter
     * position whenever entries before it were skipped.
     */
    private int selectedFolderIndex;

    /**
     * Constructor
     */
    public DmsDmcActivity() {
        // dmcState also serves as the lock that the UI code and renderer callbacks take around its
        // fields; it is assigned only here and never replaced.
        this.dmcState = new DmcState(this);
        this.browseState = new BrowseState();
    }

    /**
     * Rebuilds folderItems and folderUrls from the adapter entries whose id is 2 and returns how
     * many were kept, or -1 when this device's IP address text cannot be read. selectedIndex is an
     * adapter position and is turned into a playlist index by counting kept entries before it.
     * Example: ids [1,2,2,1,2] with selectedIndex 4 keep positions 1, 2 and 4, so the result is 3
     * and selectedFolderIndex is 2. If selectedIndex points at a skipped entry,
     * selectedFolderIndex stays 0.
     */
    private int buildPlaylist(ThumbnailAdapter adapter, int selectedIndex) {

        // The lists are replaced before anything can fail, so an error or an empty folder leaves
        // empty lists rather than the previous playlist.
        selectedFolderIndex = 0;
        folderUrls = new ArrayList();
        folderItems = new ArrayList();

        String url;
        try {
            // Base URL made of the http scheme, this device's IP address text and httpPort; every
            // item URI is appended to it.
            url = "http://" + IpAddressUtil.getIpAddressText(this) + ":" + httpPort;
        } catch (IOException e) {
            e.printStackTrace();
            // onListLoaded and onItemClick only show the player when the count is above 0, so -1
            // suppresses playback there.
            return -1;
        }

        int fileCount = adapter.getCount();
        int n = 0;
        for (int i = 0; i < fileCount; i++) {
            ContentItem item = (ContentItem) adapter.getItem(i);
            // Entries with id 1 are opened as folders by onItemClick and never join the playlist.
            if (item.getId() == 2) {
                folderItems.add(item);

                if (i == selectedIndex) {
                    selectedFolderIndex = n;
                }

                String urlStr = url + item.getUri();
                folderUrls.add(urlStr);

                n++;
            }
        }

        return n;
    }

    /**
     * Creates a ThumbnailAdapter over list, sized by computeThumbnailSize from the header's bottom
     * edge, attaches it to the view that matches listGridStatus and makes only that view visible.
     * Any mode other than GRID uses the row layout and the list view. Returns the new adapter so
     * onListLoaded can search its items.
     */
    private ThumbnailAdapter bindAdapter(List list) {

        ThumbnailAdapter adapter;

        Rect rect = new Rect();
        // The header's bottom edge in window coordinates is the value passed on to the size
        // calculation together with the current mode.
        headerLayout.getGlobalVisibleRect(rect);
        Point thumbnailSize = computeThumbnailSize(rect.bottom, listGridStatus);

        if (listGridStatus == ViewMode.LIST) {
            adapter = new ThumbnailAdapter(this, R.layout.dms_dmc_row, list,
                    thumbnailSize.x, thumbnailSize.y, listGridStatus);
            listView.setAdapter(adapter);
        }else if(listGridStatus == ViewMode.GRID){
            adapter = new ThumbnailAdapter(this, R.layout.dms_dmc_cell, list,
                    thumbnailSize.x, thumbnailSize.y, listGridStatus);
            gridView.setAdapter(adapter);
        }else{
            adapter = new ThumbnailAdapter(this, R.layout.dms_dmc_row, list,
                    thumbnailSize.x, thumbnailSize.y, listGridStatus);
            listView.setAdapter(adapter);
        }

        // The unused view is made INVISIBLE rather than GONE, so both views keep their layout
        // space and switching modes does not move the header.
        if (listGridStatus == ViewMode.GRID) {
            listView.setVisibility(View.INVISIBLE);
            gridView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        }

        return adapter;
    }

    /**
     * Plain browse: FILE_LIST gets no settings in loadWithMode, so onListLoaded only binds the
     * adapter and handles any pending scroll.
     */
    void loadFileList(BrowseRequest request) {
        PlayState state = null;

        loadWithMode(request, ScreenMode.FILE_LIST, state, null);
    }

    /**
     * Hides both views, starts a MediaListTask for request.path with a new cancellable progress
     * dialog, shifts the place history and updates the path label. Only PLAYER, FILE_DETAIL and
     * PLAY_ALL produce settings: PLAYER and PLAY_ALL carry the PlayState, FILE_DETAIL carries the
     * path, and every other mode passes null. The task reports back through onListLoaded with
     * those settings.
     */
    private void loadWithMode(BrowseRequest request, ScreenMode mode, PlayState state,
            String path) {
        // Both views stay hidden until onListLoaded calls bindAdapter, which makes the right one
        // visible again.
        listView.setVisibility(View.INVISIBLE);
        gridView.setVisibility(View.INVISIBLE);
        // A new dialog for each load; it cannot be dismissed by touching outside, onPause
        // dismisses it, and the cancel listener receives this activity.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DmsCancelListener(this));

        BrowseSettings settings = null;
        if (mode == ScreenMode.PLAYER) {
            settings = new BrowseSettings(mode, state);
        } else if (mode == ScreenMode.FILE_DETAIL) {
            settings = new BrowseSettings(mode, path);
        } else if (mode == ScreenMode.PLAY_ALL) {
            settings = new BrowseSettings(mode, state);
        }

        // listLoadTask is kept so onPause can cancel it; request.kind is passed as the task's
        // argument.
        listLoadTask = new MediaListTask(this, this, request.path, progressDialog, settings);
        listLoadTask.execute(request.kind);

        // The previous place becomes the back place before the new place is stored; the back
        // button and the detail screen read it. Example: loading place 3 from place 1 leaves back
        // place 1 and place 3.
        browseState.setBackPlaceStatus(browseState.getPlaceStatus());
        browseState.setPlaceStatus(request.kind);

        // Label as coded: place 5 shows the current path, places 3, 4 and 2 show the first three
        // folderNames in that order, place 1 shows a fixed text, and any other place leaves the
        // label as it was.
        TextView txt = (TextView) findViewById(R.id.dms_file_path);
        if (browseState.getPlaceStatus() == 5) {
            txt.setText(browseState.getCurrentPath());
        } else if (browseState.getPlaceStatus() == 3) {
            txt.setText(folderNames[0]);
        } else if (browseState.getPlaceStatus() == 4) {
            txt.setText(folderNames[1]);
        } else if (browseState.getPlaceStatus() == 2) {
            txt.setText(folderNames[2]);
        } else if (browseState.getPlaceStatus() == 1) {
            txt.setText("MediaController");
        }
    }

    /**
     * Sets the URI of the content currently played by the renderer.
     *
     * @param uri
     *            URI of the current content. May be null.
     */
    private synchronized void setCurrentUri(String uri) {
        // Guarded by the activity's monitor, the same lock getCurrentUri uses; dmcState's fields
        // are guarded by dmcState itself.
        currentUri = uri;
    }

    /**
     * Shows the mediaPlayer screen.
     *
     * @param isRemote
     *            true to show remote content, false to show local.
     */
    private void showPlayerPanel(boolean isRemote) {
        // The remote flag is applied on every call, but the listener and playlist are handed over
        // only when the panel goes from hidden to shown, so a call while it is visible keeps the
        // playlist it already has.
        playerPanel.setRemote(isRemote);

        if (!playerVisible) {
            playerVisible = true;
            playerPanel.setVisibility(View.VISIBLE);
            playerPanel.setListener(this);

            // Uses the lists buildPlaylist filled last; each caller builds them before calling
            // here.
            playerPanel.setPlaylist(selectedFolderIndex, folderUrls, folderItems);
            playerPanel.setRemote(isRemote);

            // Thumbnail work in both adapters is paused while the player covers them; onAction
            // resumes it when the player closes.
            updateAdapterState(true);
        }
    }

    /**
     * Tells whether content of the given MIME type can be played.
     * @param mime the mimetype.
     * @return true if the MIME type is supported.
     */
    private static boolean isPlayableMime(String mime) {
        // Exact, case-sensitive comparison against a fixed set of one image, four video and six
        // audio MIME types; null or any other string gives false. For example video/mp4 gives true
        // while video/MP4 and video/avi give false.
        boolean ret = false;

        if (mime != null) {
            if (mime.equals("image/jpeg")) {
                ret =true;
            } else if (mime.equals("video/mp4")) {
                ret =true;
            } else if (mime.equals("video/webm")) {
                ret =true;
            } else if (mime.equals("video/mpeg")) {
                ret = true;
            } else if (mime.equals("video/x-matroska")) {
                ret =true;
            } else if (mime.equals("audio/mp4")) {
                ret =true;
            } else if (mime.equals("audio/mp3")) {
                ret =true;
            } else if (mime.equals("audio/vnd.dlna.adts")) {
                ret =true;
            } else if (mime.equals("audio/x-flac")) {
                ret =true;
            } else if (mime.equals("audio/wav")) {
                ret =true;
            } else if (mime.equals("audio/L16")) {
                ret =true;
            }
        }

        return ret;
    }

    /**
     * Passes the paused flag to the list and grid adapters.
     *
     * @param paused
     *            True if the adapters should pause.
     */
    private void updateAdapterState(boolean paused) {

        // Each view is checked on its own because either may have no adapter, for example after
        // onPause set both adapters to null.
        if ((listView != null) && listView.getAdapter() instanceof ThumbnailAdapter) {
            ((ThumbnailAdapter) listView.getAdapter()).setPaused(paused);
        }

        if ((gridView != null) && gridView.getAdapter() instanceof ThumbnailAdapter) {
            ((ThumbnailAdapter) gridView.getAdapter()).setPaused(paused);
        }
    }

    /**
     * Erases the remote playback state (if any) and takes away the floating
     * share button.
     *
     * <p>
     * This method should be called from the UI thread only.
     *
     * @param forgetContent
     *            true to also forget the current URI and its stored state.
     */
    private void clearPlaybackState(boolean forgetContent) {

        // With forgetContent the URI is cleared first under the activity's lock, then title and
        // MIME type are blanked under dmcState's lock. They become empty strings rather than null,
        // so isAudioContent and isPlayableMime still get a string to read.
        if (forgetContent) {
            setCurrentUri(null);
        }

        synchronized (dmcState) {
            if (forgetContent) {
                dmcState.setTitle("");
                dmcState.setMimeType("");
            }

            // Cleared in every case so the next playable track can be offered again;
            // updateSwipeShare and onTrackChanged test this flag before offering.
            dmcState.setSelected(false);
        }

        shareButton.setVisibility(View.GONE);
        // The loading image is put back so a later offer shows it until the thumbnail loader
        // replaces it.
        shareButton.setImageResource(R.drawable.dmc_loading);

        swipeShareFrame.setVisibility(View.GONE);
        playerPanel.hideShareButton();
    }

    /**
     * Forces the list and grid layout to refresh (if necessary).
     *
     * <p>
     * The adapter is moved only when the list/grid mode changed.
     */
    private void refreshListMode() {
        // Re-reads the mode from the orientation and, for GRID, sets 7 columns in tablet mode and
        // 6 otherwise. When the mode changed, the items are copied out of the old view's adapter,
        // that adapter is detached, and bindAdapter builds a new one for the other view. If the
        // old mode was neither LIST nor GRID, it returns without rebinding.
        ViewMode oldListGridStatus = listGridStatus;
        listGridStatus = detectListGridStatus();

        if (listGridStatus == ViewMode.GRID) {
            if (RegionConfig.getInstance().isTabletMode()) {
                gridView.setNumColumns(7);
            } else {
                gridView.setNumColumns(6);
            }
        }

        if (listGridStatus != oldListGridStatus) {

            ThumbnailAdapter adapter = null;

            List list = new ArrayList();
            if (oldListGridStatus == ViewMode.LIST) {
                adapter = (ThumbnailAdapter) listView.getAdapter();
                listView.setAdapter(null);
            } else if (oldListGridStatus == ViewMode.GRID) {
                adapter = (ThumbnailAdapter) gridView.getAdapter();
                gridView.setAdapter(null);
            } else {
                return;
            }

            // The old adapter is null when onPause removed it; an empty list is then bound and the
            // next load fills it.
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    list.add((ContentItem) adapter.getItem(i));
                }
            }

            bindAdapter(list);
        }
    }

    /**
     * Landscape gives GRID; portrait and any other or undefined orientation give LIST.
     */
    final ViewMode detectListGridStatus() {

        Configuration config = getResources().getConfiguration();

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return ViewMode.GRID;
        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return ViewMode.LIST;
        } else {
            return ViewMode.LIST;
        }
    }

    /**
     * Displays the file detail screen for context-selected file item.
     */
    private void showFileDetail() {
        detailScreen.setVisibility(View.VISIBLE);
        // false keeps currentUri, title and MIME type, so updateSwipeShare can offer the same
        // content again when the back button leaves the details.
        clearPlaybackState(false);

        TextView title = (TextView) detailScreen.findViewById(R.id.file_detail_title_text);
        TextView date = (TextView) detailScreen.findViewById(R.id.file_detail_date_text);
        TextView format = (TextView) detailScreen.findViewById(R.id.file_detail_format_text);
        TextView size = (TextView) detailScreen.findViewById(R.id.file_detail_size_text);
        TextView location = (TextView) detailScreen.findViewById(R.id.file_detail_location_text);

        // Every value falls back to an empty string when null. Values come from the item as coded
        // here: the date row shows getPath, the format row getCreator, the size row getParentId
        // followed by " bytes", and the location row getUri.
        String titleText = selectedItem.getTitle() != null ? selectedItem.getTitle() : "";
        String dateText = selectedItem.getPath() != null ? selectedItem.getPath() : "";
        String formatText = selectedItem.getCreator() != null ? selectedItem.getCreator() : "";
        String sizeText = selectedItem.getParentId() != null ? selectedItem.getParentId()
                + " bytes" : "";
        String locationText = selectedItem.getUri() != null ? selectedItem.getUri() : "";

        title.setText(titleText);
        date.setText(dateText);
        format.setText(formatText);
        size.setText(sizeText);
        location.setText(locationText);

        TextView title_label = (TextView) detailScreen.findViewById(R.id.file_detail_title);
        // Labels are fetched from RegionConfig by numeric key each time the screen is shown, so
        // they follow the current region settings.
        title_label.setText(RegionConfig.getInstance().getLocationName(this, 62));
        TextView date_label = (TextView) detailScreen.findViewById(R.id.file_detail_date);
        date_label.setText(RegionConfig.getInstance().getLocationName(this, 63));
        TextView format_label = (TextView) detailScreen.findViewById(R.id.file_detail_format);
        format_label.setText(RegionConfig.getInstance().getLocationName(this, 65));
        TextView duration_label = (TextView) detailScreen.findViewById(R.id.file_detail_duration);
        duration_label.setText(RegionConfig.getInstance().getLocationName(this, 64));
        TextView size_label = (TextView) detailScreen.findViewById(R.id.file_detail_size);
        size_label.setText(RegionConfig.getInstance().getLocationName(this, 35));
        TextView location_label = (TextView) detailScreen.findViewById(R.id.file_detail_location);
        location_label.setText(RegionConfig.getInstance().getLocationName(this, 36));

        // Rows shown only for some media types.
        View duration_row = detailScreen.findViewById(R.id.file_detail_duration_row);
        View resolution_row = detailScreen.findViewById(R.id.file_detail_resolution_row);
        View album_row = detailScreen.findViewById(R.id.file_detail_album_row);
        View artist_row = detailScreen.findViewById(R.id.file_detail_artist_row);

        TextView duration = (TextView) detailScreen.findViewById(R.id.file_detail_duration_text);
        TextView resolution = (TextView) detailScreen.findViewById(R.id.file_detail_resolution_text);
        TextView album = (TextView) detailScreen.findViewById(R.id.file_detail_album_text);
        TextView artist = (TextView) detailScreen.findViewById(R.id.file_detail_artist_text);

        MediaType type = selectedItem.getType();

        // Duration rows appear for video and audio, resolution for video only, album and artist
        // for audio only; the rest are GONE so the table collapses around them.
        if (type == MediaType.VIDEO || type == MediaType.AUDIO) {
            duration.setText(selectedItem.getDateText() != null ? selectedItem.getDateText() : "");
            duration_row.setVisibility(View.VISIBLE);
        } else {
            duration_row.setVisibility(View.GONE);
        }

        if (type == MediaType.VIDEO) {
            TextView resolution_label = (TextView) detailScreen.findViewById(R.id.file_detail_resolution);
            resolution_label.setText(RegionConfig.getInstance().getLocationName(this, 66));
            resolution.setText(selectedItem.getSizeText() != null ? selectedItem.getSizeText()
                    : "");
            resolution_row.setVisibility(View.VISIBLE);
        } else {
            resolution_row.setVisibility(View.GONE);
        }

        if (type == MediaType.AUDIO) {
            TextView album_label = (TextView) detailScreen.findViewById(R.id.file_detail_album);
            album_label.setText(RegionConfig.getInstance().getLocationName(this, 68));
            album.setText(selectedItem.getExtra() != null ? selectedItem.getExtra() : "");
            album_row.setVisibility(View.VISIBLE);
            TextView artist_label = (TextView) detailScreen.findViewById(R.id.file_detail_artist);
            artist_label.setText(RegionConfig.getInstance().getLocationName(this, 67));
            artist.setText(selectedItem.getInfo() != null ? selectedItem.getInfo() : "");
            artist_row.setVisibility(View.VISIBLE);
        } else {
            album_row.setVisibility(View.GONE);
            artist_row.setVisibility(View.GONE);
        }

        // Store current state.
        browseState.setBackPlaceStatus(browseState.getPlaceStatus());
        // Place 6 marks the detail screen: onTouch consumes every touch, onTrackChanged does
        // nothing, and the back button, onResume and onSaveInstanceState return to the back place
        // saved just above.
        browseState.setPlaceStatus(6);
    }

    /**
     * Releases the DMC and DMP services.
     */
    private static void stopDmcServices() {
        // The DMC is stopped before the server, the reverse of the start order in
        // startDmcServices.
        TvController.getInstance().stopDmc();
        TvController.getInstance().stopServer();
    }

    /**
     * Starts the server and the DMC.
     *
     * @return the result of starting the DMC.
     */
    private static boolean startDmcServices() {
        // The server is started under the device model name before the DMC; only the DMC's result
        // is returned, and every caller in this class ignores it.
        TvController.getInstance().startServer(Build.MODEL);

        return TvController.getInstance().startDmc();
    }

    /**
     * Hides the player panel.
     */
    private void hidePlayer() {
        // Only hides the panel and clears the flag; it stops no playback and leaves the adapters
        // paused, which onAction undoes.
        playerVisible = false;
        playerPanel.setVisibility(View.GONE);
    }

    /**
     * Updates the share button and frame on top right of the screen.
     */
    private void updateSwipeShare() {
        // Check TV state:
        DeviceEntry renderer = TvController.getInstance().getMediaState();
        // Polls the renderer instead of waiting for onTrackChanged. As coded, the entry's name
        // carries the URI, its address the title, its uuid the MIME type and its type the
        // transport state.
        if (renderer != null) {
            int state = renderer.getType();

            // The cached values are replaced only when the renderer reports a name; otherwise the
            // last URI, title and MIME type stay in place.
            if (renderer.getName() != null) {
                // Update share status and TV state.
                setCurrentUri(renderer.getName());
                synchronized (dmcState) {
                    dmcState.setTitle(renderer.getAddress());
                    dmcState.setMimeType(renderer.getUuid());
                }
            }

            // Nothing can be offered before a current URI is known.
            if (getCurrentUri() == null) {
                return;
            }

            // A URI that contains this device's IP address is content this device serves itself.
            if (getCurrentUri().indexOf(MediaUtils.getLocalIpAddress()) >= 0) {
                // Content served by this device is not offered for sharing.
                playerPanel.setRemoteActive(true);

                // true also forgets the URI, title and MIME type, so the next check starts from a
                // null URI.
                clearPlaybackState(true);
            } else {

                playerPanel.setRemoteActive(false);

                // Offered only when the state is neither 2 nor 3, the MIME type is playable and
                // nothing is selected yet. The selected flag keeps a repeated call from restarting
                // the thumbnail download and the animation for the same track.
                if (state != 2 && state != 3 && isPlayableMime(dmcState.getMimeType())
                        && !dmcState.isSelected()) {
                    // This is a new media file, get ready for sharing.
                    synchronized (dmcState) {
                        dmcState.setSelected(true);
                    }

                    // Non-audio content gets a thumbnail downloaded from the URI with "-t"
                    // appended into the share button; audio gets a fixed jacket image, and the
                    // player panel's share button is told which case applies.
                    if (!isAudioContent()) {
                        thumbnailTask = new ButtonImageLoader(shareButton, getCurrentUri()
                                + "-t");
                        thumbnailTask.execute(new Void[0]);
                        playerPanel.showShareButton(false);
                    } else {
                        shareButton
                                .setImageResource(R.drawable.thumbnail_music_jacket_less);
                        playerPanel.showShareButton(true);
                    }

                    shareButton.setVisibility(View.VISIBLE);

                    swipeShareFrame.setVisibility(View.VISIBLE);
                    // The slide-down animation is restarted each time content is newly offered.
                    swipeShareFrame.startAnimation(slideDownAnimation);
                } else {
                    // Nothing new that can be shared.
                    clearPlaybackState(false);
                }
            }
        }
    }

    @Override
    public final void onAction() {
        // Called by the player panel when it closes; reverses showPlayerPanel by resuming
        // thumbnail loading and hiding the panel.
        updateAdapterState(false);
        hidePlayer();
    }

    /**
     * Handles the flick panel opened by onItemLongClick. The panel is removed for every direction,
     * but only direction 1 acts. For a folder item (id 1) its contents are loaded in PLAY_ALL mode
     * with a PlayState that asks for the DMC, playing, from position 0, so onListLoaded starts the
     * first entry on the TV. For a file, the playlist built during the long press is shown as
     * remote and replayed.
     */
    @Override
    public final void onSwipe(int direction) {

        // Long-press gesture is now over
        itemLongPressed = false;

        // The panel is removed from the content view, not only hidden, so a later long press can
        // add a fresh one.
        if (upFlickPanel != null) {
            upFlickPanel.setVisibility(View.GONE);
            ((ViewGroup) findViewById(android.R.id.content)).removeView(upFlickPanel);
            upFlickPanel = null;
        }

        switch (direction) {
        case 1:
            // Play the whole folder on the TV, or the selected item itself.
            if (selectedItem.getId() == 1) {
                // Default request, kept when the type matches no case below and also for a FOLDER
                // without a URI.
                BrowseRequest request = new BrowseRequest(3);

                switch (selectedItem.getType()) {

                case FOLDER_VIDEO:
                    request = new BrowseRequest(3);
                    break;
                case FOLDER_AUDIO:
                    request = new BrowseRequest(4);
                    break;
                case FOLDER_IMAGE:
                    request = new BrowseRequest(2);
                    break;
                case FOLDER_USER:
                    // The user folder starts at the base path and records it as current, so the
                    // back button later walks up from there.
                    browseState.setCurrentPath(browseState.getBasePath());
                    String basePath = browseState.getBasePath();
                    request = new BrowseRequest(5, basePath);
                    break;
                case FOLDER:
                    if (selectedItem.getUri() != null) {
                        browseState.setCurrentPath(selectedItem.getUri());
                        String currentPath = selectedItem.getUri();
                        request = new BrowseRequest(5, currentPath);
                    }
                    break;
                default:
                    Log.w("DmsDmcActivity", "Program waring. Bad mDmsDmcData.getPath() result.");
                    break;
                }
                ScreenMode mode = ScreenMode.PLAY_ALL;
                PlayState state = new PlayState();
                state.setPath("");
                state.setStartDmc(true);
                state.setPlaying(true);
                state.setPosition(0);
                loadWithMode(request, mode, state, null);
            } else {
                // Reuses the playlist onItemLongClick built; true plays it on the TV.
                showPlayerPanel(true);
                playerPanel.replayCurrent();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void onStateChanged(LibraryState state) {
        super.onStateChanged(state);

        // Losing the connection stops remote playback if the player shows it, drops protocolInfo
        // and stops both services. Reconnecting restarts them, recreates protocolInfo when needed,
        // connects the renderer and asks for protocol info into that object.
        if (state != LibraryState.CONNECTED) {
            if (playerVisible && playerPanel.isRemote()) {
                playerPanel.stopAll();
            }

            protocolInfo = null;
            stopDmcServices();

        } else if (state == LibraryState.CONNECTED) {

            startDmcServices();

            if (protocolInfo == null) {
                protocolInfo = new DmcProtocolInfoRes();
            }

            TvController.getInstance().connectRenderer();
            TvController.getInstance().fetchProtocolInfo(protocolInfo);
        }
    }

    @Override
    public final void onError(ErrorCode error) {
        // Any error stops the player only when it is showing remote content; local playback goes
        // on.
        super.onError(error);
        if (playerVisible && playerPanel.isRemote()) {
            playerPanel.stopAll();
        }
    }

    @Override
    public final void onListLoaded(List list, Object settings) {

        // settings is the object loadWithMode gave to MediaListTask; it is null for plain
        // browsing, which skips all three branches below.
        BrowseSettings browseSettings = (BrowseSettings) settings;
        // refreshListMode runs before bindAdapter so listGridStatus matches the current
        // orientation; when the mode changed it first rebinds the old items to the new view, and
        // bindAdapter then replaces that adapter with the loaded list.
        refreshListMode();
        ThumbnailAdapter adapter = bindAdapter(list);

        // PLAYER mode resumes the item saved by onSaveInstanceState: the entry whose URI equals
        // the saved path is found, the playlist is built around it, and playback restarts locally
        // or on the TV as saved.
        if (browseSettings != null && browseSettings.getMode() == ScreenMode.PLAYER) {

            // Find matching element.
            int startAt = -1;
            for (int i = 0; i < adapter.getCount(); i++) {
                ContentItem item = (ContentItem) adapter.getItem(i);
                if (item != null && item.getUri() != null && item.getUri().equals(browseSettings.getPath())) {
                    startAt = i;
                    break;
                }
            }

            // Start media only if a matching element was found in current list.
            if (startAt >= 0) {
                selectedItem = (ContentItem) adapter.getItem(startAt);
                // Playback starts only when the playlist has entries; if the matched entry is not
                // id 2 it is not in the playlist and selectedFolderIndex stays 0.
                int n = buildPlaylist(adapter, startAt);
                if (n > 0) {
                    showPlayerPanel(browseSettings.isStartDmc());
                    // playCurrent receives the settings, which were built from the saved
                    // PlayState.
                    playerPanel.playCurrent(browseSettings);
                }
            }

        } else if (browseSettings != null && browseSettings.getMode() == ScreenMode.FILE_DETAIL) {
            // Find matching element.
            int startAt = -1;
            // FILE_DETAIL reopens the details of the entry whose URI equals the saved path; when
            // no entry matches, only the list is shown.
            for (int i = 0; i < adapter.getCount(); i++) {
                ContentItem item = (ContentItem) adapter.getItem(i);
                if (item != null && item.getUri() != null && item.getUri().equals((browseSettings.getPath()))) {
                    startAt = i;
                    break;
                }
            }

            if (startAt >= 0) {
                selectedItem = (ContentItem) adapter.getItem(startAt);
                showFileDetail();
            }
        } else if (browseSettings != null && browseSettings.getMode() == ScreenMode.PLAY_ALL) {
            // PLAY_ALL, requested by onSwipe, starts from adapter position 0; selectedFolderIndex
            // 0 then means the first id-2 entry even when position 0 is a folder.
            if (adapter.getCount() > 0) {
                selectedItem = (ContentItem) adapter.getItem(0);
                int n = buildPlaylist(adapter, 0);
                if (n > 0) {
                    showPlayerPanel(browseSettings.isStartDmc());
                    playerPanel.playCurrent(browseSettings);
                }
            }
        }

        // Scroll to the requested item once the list is loaded.
        if (pendingScroll) {

            int position;
            // The mode is read again from the configuration rather than from listGridStatus. The
            // first entry whose URI equals scrollTargetPath is selected; when none matches, the
            // scroll position is left alone.
            if (detectListGridStatus() == ViewMode.LIST) {

                int count = listView.getCount();

                position = -1;
                for (int i = 0; i < count; i++) {
                    if (((ContentItem) listView.getItemAtPosition(i)).getUri().equals(
                            scrollTargetPath)) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    listView.setSelection(position);
                }
            } else {
                int count = gridView.getCount();
                position = -1;
                for (int i = 0; i < count; i++) {
                    if (((ContentItem) gridView.getItemAtPosition(i)).getUri().equals(
                            scrollTargetPath)) {
                        position = i;
                        break;
                    }
                }
                if (position >= 0) {
                    gridView.setSelection(position);
                }
            }

            // Cleared whether or not a match was found, so one request affects one load only.
            pendingScroll = false;
        }
    }

    @Override
    public final boolean onInputModeChanged(int inputMode, int keyboardType) {
        // The event is consumed here while the player is shown.
        return playerVisible ? true : super.onInputModeChanged(inputMode, keyboardType);
    }

    @Override
    public final boolean onVolumeChanged(int volume, boolean isMuted) {
        // The TV volume is forwarded to the panel whether or not it is shown, and the event is
        // always reported as consumed.
        playerPanel.updateRemoteVolume(volume);
        return true;
    }

    @Override
    public final boolean onTrackChanged(String uri, int state, String name, String mime) {

        // Ignored while the detail screen (place 6) is open; the back button then calls
        // updateSwipeShare, which reads the renderer's current state instead.
        if (browseState.getPlaceStatus() != 6) {
            String ip = MediaUtils.getLocalIpAddress();

            // Put the new data into the cache.
            if (uri != null) {
                // A null uri keeps the previous URI, title and MIME type, so only the state below
                // is applied.
                setCurrentUri(uri);
                synchronized (dmcState) {
                    // isPlayableMime, isAudioContent and the "audio/" checks all read the MIME
                    // type.
                    dmcState.setTitle(name);
                    dmcState.setMimeType(mime);
                }
            }

            if (getCurrentUri() != null) {

                // Content served by this device is not offered for sharing.
                if ((getCurrentUri().indexOf(ip) >= 0)) {

                    playerPanel.setRemoteActive(true);

                    // Clear remoteDevice playback state if any.
                    clearPlaybackState(true);
                } else {

                    playerPanel.setRemoteActive(false);

                    // States 0 and 1 offer a playable item once, guarded by the selected flag;
                    // state 2 withdraws the offer and clears the flag so the next track can be
                    // offered; any other state changes nothing.
                    switch (state) {

                    case 0:
                    case 1:
                        synchronized (dmcState) {
                            if (!dmcState.isSelected() && isPlayableMime(dmcState.getMimeType())) {
                                shareButton.setVisibility(View.VISIBLE);
                                swipeShareFrame.setVisibility(View.VISIBLE);

                                String type = dmcState.getMimeType();
                                dmcState.setSelected(true);

                                // type is non-null here because isPlayableMime just returned true
                                // for it, which only happens for one of its fixed strings.
                                if (type.indexOf("audio/") < 0) {
                                    // Download and show bitmap.
                                    thumbnailTask = new ButtonImageLoader(shareButton, getCurrentUri()
                                            + "-t");
                                    thumbnailTask.execute(new Void[0]);
                                } else {

                                    shareButton
                                            .setImageResource(R.drawable.thumbnail_music_jacket_less);
                                }

                                if (playerPanel != null) {
                                    if (type.indexOf("audio/") < 0) {
                                        playerPanel.showShareButton(false);
                                    } else {
                                        playerPanel.showShareButton(true);
                                    }
                                }
                            }
                        }
                        break;
                    case 2:
                        synchronized (dmcState) {

                            shareButton.setVisibility(View.GONE);
                            swipeShareFrame.setVisibility(View.GONE);

                            dmcState.setSelected(false);
                            shareButton.setImageResource(R.drawable.dmc_loading);

                            if (playerPanel != null) {
                                playerPanel.hideShareButton();
                            }

                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        // Returns false in every case, whereas onVolumeChanged, onPlaySpeedsChanged and
        // onTransportStatusChanged return true.
        return false;
    }

    @Override
    public final boolean onPlaySpeedsChanged(ArrayList offsets) {

        // Seek offsets reach the panel only while it is shown; the event counts as consumed either
        // way.
        if ((playerVisible) && (playerPanel != null)) {
            playerPanel.setSeekOffsets(offsets);
        }

        return true;
    }

    @Override
    public final boolean onRcModeChanged(boolean enabled) {
        // The event is consumed here while the player is shown.
        return playerVisible ? true : super.onRcModeChanged(enabled);
    }

    @Override
    public final boolean onTransportStatusChanged(int seekDirection) {

        if ((playerVisible) && (playerPanel != null)) {
            // The seek direction reaches the panel only while it is shown; the event counts as
            // consumed either way.
            playerPanel.setSeekDirection(seekDirection);
        }

        return true;
    }

    /**
     * Returns null between a lost connection and the next reconnection or resume.
     */
    public final DmcProtocolInfoRes getProtocolInfo() {
        return protocolInfo;
    }

    @Override
    public final void onDownloadFailed() {
        // Download failure callback; this activity is passed as the callback to
        // MediaUtils.downloadFile in onSelected.
        ErrorDialog dialog = new ErrorDialog(this);
        dialog.showErrorDialog(ErrorDialog.DEFAULT_TIMEOUT);
    }

    @Override
    public final void onSelected(int id) {

        // Id 4 from the share panel asks for a download of the renderer's current content. It is
        // tried only while the panel is open, its tag still equals the current URI (the tag was
        // set to the URI at long press, so a changed track fails the test), and URI and title are
        // set. If any check fails or downloadFile returns false, a message is shown.
        switch (id) {
        case 4:
            // dmcState is locked while reading so the title and MIME type belong to the same
            // track.
            synchronized (dmcState) {

                String uri = getCurrentUri();
                String title = dmcState.getTitle();
                String mimeType = dmcState.getMimeType();

                if (!downPanelOpen || !downFlickPanel.getTag().equals(getCurrentUri())
                        || uri == null || title == null
                        || !MediaUtils.downloadFile(this, uri, title, mimeType, this)) {
                    MediaUtils.showMessage(this, null);
                }
            }
            break;
        default:
            break;
        } // /switch(id)

        // Clean up resources.
        downPanelOpen = false;

        // For every id, the share button that onLongClick hid is shown again for the current URI;
        // a null MIME type counts as non-audio and gets a downloaded thumbnail.
        String url = getCurrentUri();
        if (url != null) {
            String type = dmcState.getMimeType();
            if ((type != null) && (type.indexOf("audio/") >= 0)) {

                shareButton.setImageResource(R.drawable.thumbnail_music_jacket_less);
                playerPanel.showShareButton(true);
            } else {
                // Download and show bitmap.
                thumbnailTask = new ButtonImageLoader(shareButton, url + "-t");
                thumbnailTask.execute(new Void[0]);
                playerPanel.showShareButton(false);
            }
            // Make sure that the share button and its frame are visible.
            shareButton.setVisibility(View.VISIBLE);
            swipeShareFrame.setVisibility(View.VISIBLE);
        }

        // Remove the selection panel.
        if (downFlickPanel != null) {
            downFlickPanel.setVisibility(View.GONE);
            ((ViewGroup) findViewById(android.R.id.content)).removeView(downFlickPanel);
            downFlickPanel = null;
        }
    }

    /**
     * Gets the connectivity status of Wifi.
     *
     * @return boolean Returns true if Wifi is on or turning on, otherwise returns false.
     */
    public final boolean isWifiOn() {
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        switch (manager.getWifiState()) {
        case WifiManager.WIFI_STATE_DISABLING:
        case WifiManager.WIFI_STATE_DISABLED:
        case WifiManager.WIFI_STATE_UNKNOWN:
            return false;
        case WifiManager.WIFI_STATE_ENABLING:
        case WifiManager.WIFI_STATE_ENABLED:
            return true;
        // Any value outside the five known states also counts as off.
        default:
            return false;
        }
    }

    /**
     * Gets the currently remote URI.
     *
     * @return The currently remote URI. This may be null if there is no
     *         downloadable content.
     */
    public final synchronized String getCurrentUri() {
        return currentUri;
    }

    /**
     * Tells if the current content is a music file.
     *
     * @return True if the current content is a music file, false otherwise.
     */
    public final synchronized boolean isAudioContent() {
        // Locks the activity, not dmcState, while reading. An empty MIME type, as left by
        // clearPlaybackState, gives false.
        return (dmcState.getMimeType().indexOf("audio/") >= 0);
    }

    /**
     * Tells if the current content is playable.
     *
     * @return True if the current content is playable, false otherwise.
     */
    public final synchronized boolean isPlayableContent() {
        // An empty MIME type gives false because it matches none of the fixed strings.
        return DmsDmcActivity.isPlayableMime(dmcState.getMimeType());
    }

    /**
     * Requests that the list must be scrolled to current position.
     */
    public final void requestScrollToCurrent() {
        // Only sets the flag; the scroll toward scrollTargetPath happens in the next onListLoaded,
        // and onResume clears the flag.
        pendingScroll = true;
    }

    /**
     * Gets the state of the content currently played by the renderer.
     *
     * @return The DmcState instance.
     */
    public final DmcState getDmcState() {
        // Returns the shared instance itself; code here that changes its fields locks it first.
        synchronized (dmcState) {
            return dmcState;
        }
    }

    /**
     * Determines whether the DMC has any remote content selected.
     *
     * @return True if the player is busy, that is, it has some remote content
     *         selected, false otherwise.
     */
    public final boolean isDmcBusy() {
        // True from the moment a track is offered for sharing until clearPlaybackState or renderer
        // state 2 clears the flag.
        return dmcState.isSelected();
    }

    @Override
    public void onClick(final View view) {
        // Back button: go up one level.
        if (view.getId() == R.id.dms_back_button) {
            // Save back status then implement action.
            if (browseState.getPlaceStatus() == 5) {

                String currentPath = browseState.getCurrentPath();
                String basePath = browseState.getBasePath();

                // A null current path is treated as the base path, which is stored and loaded
                // before the comparison below.
                if (currentPath == null) {
                    browseState.setCurrentPath(basePath);
                    loadFileList(new BrowseRequest(5, basePath));
                    currentPath = basePath;
                }

                if (!currentPath.equals(basePath)) {
                    File currentPathFile = new File(browseState.getCurrentPath());
                    String parentPath = currentPathFile.getParentFile().getAbsolutePath();
                    browseState.setCurrentPath(parentPath);
                    loadFileList(new BrowseRequest(5, parentPath));

                } else {
                    loadFileList(new BrowseRequest(1));
                }

            } else if (browseState.getPlaceStatus() == 1) {
                // Leave the media screen.
                TabBaseActivity parent = (TabBaseActivity) getParent();
                // Place 1 is the top of this screen; the press is handed to the parent tab
                // activity with mode 8.
                parent.returnToMode(8);
            } else if (browseState.getPlaceStatus() == 6) {
                // Clear file detail and show original content.
                detailScreen.setVisibility(View.GONE);

                // Returns to the place saved when the details opened. For back place 5 the same
                // steps as above run, so the list goes up one directory rather than reloading the
                // current one.
                int backPlace = browseState.getBackPlaceStatus();
                browseState.setPlaceStatus(backPlace);

                // showFileDetail hid the share button; this re-reads the renderer and offers its
                // content again, catching up on track changes ignored while the details were open.
                updateSwipeShare();

                if (backPlace == 5) {

                    String currentPath = browseState.getCurrentPath();
                    String basePath = browseState.getBasePath();

                    if (currentPath == null) {
                        browseState.setCurrentPath(basePath);
                        loadFileList(new BrowseRequest(5, basePath));
                        currentPath = basePath;
                    }

                    if (!currentPath.equals(basePath)) {
                        File currentPathFile = new File(browseState.getCurrentPath());
                        String parentPath = currentPathFile.getParentFile().getAbsolutePath();
                        browseState.setCurrentPath(parentPath);
                        loadFileList(new BrowseRequest(5, parentPath));

                    } else {
                        loadFileList(new BrowseRequest(1));
                    }
                } else {
                    // Any other back place is reloaded without a path.
                    loadFileList(new BrowseRequest(backPlace));
                }
            } else {
                // Back to the root view of all media.
                loadFileList(new BrowseRequest(1));
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called for configuration changes the activity handles itself. Both flick panels are
        // discarded because they were laid out for the old screen metrics, a toast reports the new
        // mode, and refreshListMode moves the items to the other view.
        super.onConfigurationChanged(newConfig);
        if (playerPanel != null) {
            playerPanel.hideFlickPanel();
            playerPanel.updateLayoutVisibility();
        }

        // Flick panel may have changed orientation, so remove everything now.
        itemLongPressed = false;
        if (upFlickPanel != null) {
            upFlickPanel.setVisibility(View.GONE);
            ((ViewGroup)findViewById(android.R.id.content)).removeView(upFlickPanel);
            upFlickPanel = null;
        }

        downPanelOpen = false;
        if (downFlickPanel != null) {
            downFlickPanel.setVisibility(View.GONE);
            ((ViewGroup)findViewById(android.R.id.content)).removeView(downFlickPanel);
            downFlickPanel = null;
        }

        if (detectListGridStatus() == ViewMode.LIST) {
            // Toast 43 for list mode and 44 for grid mode, the same pair onCreate shows.
            new ErrorToast(this).showError(43);
        } else {
            new ErrorToast(this).showError(44);
        }

        refreshListMode();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dms_dmc);

        itemLongPressed = false;

        // Place and back place both start at 1, so unless state is restored, the first back press
        // hands over to the parent.
        browseState.setBackPlaceStatus(1);
        browseState.setPlaceStatus(1);
        // Set before any load so refreshListMode can tell later whether the orientation changed.
        listGridStatus = detectListGridStatus();

        listView = (ListView) findViewById(R.id.dms_list_view);
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setScrollingCacheEnabled(false);
        listView.setFastScrollEnabled(true);

        gridView = (GridView) findViewById(R.id.dms_grid_view);
        // Initial column count; refreshListMode switches to 7 in tablet mode once in grid mode.
        gridView.setNumColumns(6);
        gridView.setOnTouchListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setFastScrollEnabled(true);
        detailScreen = (ViewGroup) findViewById(R.id.dms_detail_screen);

        headerLayout = (LinearLayout) findViewById(R.id.dms_dmc_header);

        // Set event handler of the back button.
        ImageButton button_back = (ImageButton) findViewById(R.id.dms_back_button);
        button_back.setOnClickListener(this);

        // Prepare playback panel and hide it for the moment.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The playback panel is added as a full-screen overlay over the layout and stays hidden
        // until showPlayerPanel.
        playerPanel = new PlaybackView(this, manager, metrics, display);

        this.addContentView(playerPanel,
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        playerPanel.setListener(this);
        playerPanel.setVisibility(View.GONE);

        // The share button gets long presses, which open the download panel, and touches, which
        // record the press point used to place that panel.
        shareButton = (ImageButton) findViewById(R.id.btn_swipe_share);
        shareButton.setOnLongClickListener(this);
        shareButton.setOnTouchListener(this);
        setCurrentUri(null);

        swipeShareFrame = (FrameLayout) findViewById(R.id.frame_swipe_share);

        // Kept in a field so updateSwipeShare can restart it on the frame.
        slideDownAnimation = AnimationUtils.loadAnimation(this,
                R.anim.swipe_share_slide_down_in);

        swipeShareFrame.setAnimation(slideDownAnimation);
        swipeShareFrame.setVisibility(View.GONE);

        // Services start again in onResume and on reconnection as well.
        startDmcServices();

        //Decide location name folderNames[] when onCreate is called.
        folderNames[0] = RegionConfig.getInstance().getLocationName(this, 59);
        // The array is static, so these localized names are shared by all instances; onItemClick
        // compares folder URIs against them and loadWithMode shows them, so they are set before
        // onResume starts the first load.
        folderNames[1] = RegionConfig.getInstance().getLocationName(this, 60);
        folderNames[2] = RegionConfig.getInstance().getLocationName(this, 28);
        folderNames[3] = RegionConfig.getInstance().getLocationName(this, 29);

        if (detectListGridStatus() == ViewMode.LIST) {
            new ErrorToast(this).showError(43);
        } else {
            new ErrorToast(this).showError(44);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Services stop only here and on connection loss; onPause leaves them running.
        stopDmcServices();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        // Avoid redundant interaction.
        if (!playerVisible) {

            // Ignored while a long press is active; itemLongPressed stays true until onSwipe, a
            // configuration change or onPause clears it.
            if (!itemLongPressed) {

                ThumbnailAdapter adapter = ((ThumbnailAdapter) parent.getAdapter());
                selectedItem = (ContentItem) adapter.getItem(position);

                // In list mode a non-folder row opens its details when the position of the last
                // ACTION_DOWN, recorded by onTouch, hits the row's info button rectangle.
                if (listGridStatus == ViewMode.LIST
                        && (selectedItem.getId() != 1)) {

                    // Show the details when the info button area is touched.
                    Rect rect = new Rect();
                    ImageView infoButton = (ImageView) view.findViewById(R.id.detail_button);
                    infoButton.getHitRect(rect);
                    if (rect.contains(touchX, 0)) {
                        showFileDetail();
                        return;
                    }
                }

                // Open the selected folder.
                if (selectedItem.getId() == 1) {

                    BrowseRequest request;
                    // At place 1 the folder is identified by comparing its URI with the localized
                    // folderNames; a URI matching none of them falls back to request 3 and logs a
                    // warning.
                    if (browseState.getPlaceStatus() == 1) {
                        if (selectedItem.getUri().equals(folderNames[0])) {
                            request = new BrowseRequest(3);
                        } else if (selectedItem.getUri().equals(folderNames[1])) {
                            request = new BrowseRequest(4);
                        } else if (selectedItem.getUri().equals(folderNames[2])) {
                            request = new BrowseRequest(2);
                        } else if (selectedItem.getUri().equals(folderNames[3])) {
                            // currentPath is null only the first time.
                            if (browseState.getCurrentPath() == null) {
                                browseState.setCurrentPath(browseState.getBasePath());
                                browseState.setBackCurrentPath(selectedItem.getUri());
                            }
                            String path = browseState.getCurrentPath();
                            request = new BrowseRequest(5, path);
                        } else {
                            request = new BrowseRequest(3);
                            Log.w("DmsDmcActivity", "Program waring. Bad mDmsDmcData.getPath() result.");
                        }
                        loadFileList(request);
                    } else if (browseState.getPlaceStatus() == 5) {

                        // Keep Root back status.
                        browseState.setBackCurrentPath(browseState.getCurrentPath());
                        // A folder item with a null URI sends the browse back to the base path.
                        browseState.setCurrentPath(selectedItem.getUri());

                        if (browseState.getCurrentPath() == null) {
                            browseState.setCurrentPath(browseState.getBasePath());
                            browseState.setBackCurrentPath(browseState.getBasePath());
                        }

                        String path = browseState.getCurrentPath();
                        request = new BrowseRequest(5, path);
                        loadFileList(request);
                    }

                } else {
                    // A file plays locally from the playlist of id-2 entries around the clicked
                    // position.
                    int n = buildPlaylist(adapter, position);
                    if (n > 0) {
                        showPlayerPanel(false);
                        playerPanel.replayCurrent();
                    }
                }
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {

        // Ignore if already playing.
        if (!playerVisible) {

            // Selects the item and builds its playlist up front, so a later up-flick in onSwipe
            // can play it on the TV.
            ThumbnailAdapter adapter = ((ThumbnailAdapter) parent.getAdapter());
            selectedItem = (ContentItem) adapter.getItem(position);

            buildPlaylist(adapter, position);

            // Makes onTouch forward the rest of the gesture to the flick panel and makes
            // onItemClick ignore the follow-up click.
            itemLongPressed = true;

            // Remove current panel if any.
            if (upFlickPanel != null) {
                upFlickPanel.setVisibility(View.GONE);
                ((ViewGroup) findViewById(android.R.id.content)).removeView(upFlickPanel);
                upFlickPanel = null;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            upFlickPanel = new SwipeFrameView(this, metrics);
            upFlickPanel.setOnSwipeListener(this);

            Bitmap center;
            if (selectedItem.getThumbnailRef() != null) {
                center = (Bitmap) selectedItem.getThumbnailRef().get();
            } else {
                center = null;
            }

            // When the item's reference no longer holds its thumbnail, createThumbnail makes it
            // again.
            if (center == null) {
                // A missing cached thumbnail is rebuilt from the item's type and timestamp.
                center = ThumbnailAdapter.createThumbnail(this, selectedItem.getType(),
                        selectedItem.getTimestamp());
            }

            upFlickPanel.setCenterBitmap(center);

            Bitmap top = BitmapFactory.decodeResource(getResources(),
                    R.drawable.image_dms_flick_panel_icon_up);

            Bitmap bottom = BitmapFactory.decodeResource(getResources(),
                    R.drawable.image_common_flick_guide_up);

            upFlickPanel.setTopBitmaps(top, bottom);
            // touchY was recorded relative to the touched view, so the header height is added to
            // place the panel's center in content coordinates.
            int y = headerLayout.getHeight() + touchY;
            upFlickPanel.setCenter(touchX, y);

            // The flick panel is displayed over entire screen area.
            addContentView(upFlickPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        // The press is not consumed; the click that may follow is ignored by onItemClick through
        // itemLongPressed.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {

        // Ignore long-press if the player view is shown.
        if (playerVisible) {
            return false;
        }

        if (downFlickPanel != null) { // Clean up current instance if any.
            downFlickPanel.setVisibility(View.GONE);
            ((ViewGroup) findViewById(android.R.id.content)).removeView(downFlickPanel);
            downFlickPanel = null;
        }

        // Set before the panel is built so onTouch routes the rest of this gesture to it.
        downPanelOpen = true;
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        downFlickPanel = new OperationFrameView(this, metrics);
        downFlickPanel.setListener(this);

        // Use the image currently shown on the share button.
        Bitmap bitmap = ((BitmapDrawable) shareButton.getDrawable()).getBitmap();
        downFlickPanel.setCenterBitmap(bitmap);

        Bitmap download = BitmapFactory.decodeResource(getResources(),
                R.drawable.image_dms_flick_panel_icon_down);

        Bitmap guide = BitmapFactory.decodeResource(getResources(),
                R.drawable.image_common_flick_guide_down);

        downFlickPanel.setButtonBitmaps(download, guide);

        // Pass the header height.
        downFlickPanel.setHeaderHeight(headerLayout.getHeight());

        // Translate to global coordinates.
        Rect rect = new Rect();
        // touchX and touchY were recorded relative to the share button on ACTION_DOWN; adding the
        // button's global top-left corner gives the panel's center. Example: button at (600, 80)
        // touched at (20, 30) gives (620, 110).
        shareButton.getGlobalVisibleRect(rect);

        // Touch point in screen coordinates.
        int px = rect.left + touchX;
        int py = rect.top + touchY;

        downFlickPanel.setCenter(px, py);

        // The panel is displayed over entire screen area.
        addContentView(downFlickPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        // Get ready for a new selection.
        shareButton.setVisibility(View.GONE);
        shareButton.setImageResource(R.drawable.dmc_loading);
        swipeShareFrame.setVisibility(View.GONE);
        playerPanel.hideShareButton();

        // Save it for later.
        downFlickPanel.setTag(getCurrentUri());
        // Consuming the long press stops the button from handling it further.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        TabBaseActivity parent = (TabBaseActivity) getParent();
        // Keep-screen-on belongs to the parent tab activity; it is switched off here and back on
        // in onResume.
        parent.setKeepScreenOn(false);

        // This is to be on the safe side.
        itemLongPressed = false;

        if (upFlickPanel != null) {
            upFlickPanel.setVisibility(View.GONE);
            ((ViewGroup) findViewById(android.R.id.content)).removeView(upFlickPanel);
            upFlickPanel = null;
        }

        downPanelOpen = false;
        if (downFlickPanel != null) {
            downFlickPanel.setVisibility(View.GONE);
            ((ViewGroup) findViewById(android.R.id.content)).removeView(downFlickPanel);
            downFlickPanel = null;
        }

        // Player resources are released here and reset in onResume.
        playerPanel.releasePlayer();

        // Get ready for a fresh start.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // The load task is cancelled so it does not deliver a list to a paused screen; onResume
        // starts a new load.
        if ((listLoadTask != null) && !listLoadTask.isCancelled()) {
            listLoadTask.cancel(true);
        }

        // Adapters are dropped here; the load started in onResume builds new ones.
        if ((listView != null) && (listView.getAdapter() != null)) {
            listView.setAdapter(null);
        }

        if ((gridView != null) && (gridView.getAdapter() != null)) {
            gridView.setAdapter(null);
        }

        // setSearchSleep is true only while this screen is resumed.
        TvController.getInstance().setSearchSleep(false);
        // Must stay paired with registerReceiver in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(mediaScanReceiver);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so the reload in onResume uses the restored
        // place, paths, screen mode and play state.
        super.onRestoreInstanceState(savedInstanceState);
        // Restore the browse state.
        browseState.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The detail screen is not shown again directly; place 6 falls back to the saved back
        // place before the reload.
        if (browseState.getPlaceStatus() == 6) {
            detailScreen.setVisibility(View.GONE);
            browseState.setPlaceStatus(browseState.getBackPlaceStatus());
        }

        // A scroll request from before the pause is dropped.
        pendingScroll = false;
        TvController.getInstance().setSearchSleep(true);
        playerPanel.clearErrorShown();

        // Proceed with the reconnection:
        startDmcServices();
        TabBaseActivity parent = (TabBaseActivity) getParent();
        parent.setKeepScreenOn(true);

        playerPanel.resetPlayer();

        // Set Base path to the external storage directory.
        if (browseState.getBasePath() == null) {
            // The base path is set once, to the external storage directory, unless it was
            // restored.
            browseState.setBasePath(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        TvController.getInstance().connectRenderer();

        // Reload the list in the state saved before.
        ScreenMode screenMode = browseState.getScreenMode();
        PlayState playState = browseState.getPlayState();
        String pathOfFileDetail = browseState.getPathOfFileDetail();

        // Only place 5 carries a path: the current directory, which defaults to the base path.
        String backCurrentPath = null;
        if (browseState.getPlaceStatus() == 5) {

            if (browseState.getCurrentPath() == null) {
                browseState.setCurrentPath(browseState.getBasePath());
                browseState.setBackCurrentPath(browseState.getBasePath());
            }
            backCurrentPath = browseState.getCurrentPath();
        }

        BrowseRequest request = new BrowseRequest(browseState.getPlaceStatus(),
                backCurrentPath);
        // refreshListMode runs first so listGridStatus matches the orientation before loadWithMode
        // hides both views.
        refreshListMode();
        // The saved screen mode lets onListLoaded resume playback (PLAYER) or details
        // (FILE_DETAIL); otherwise only the list is shown.
        loadWithMode(request, screenMode, playState, pathOfFileDetail);

        if (protocolInfo == null) {
            protocolInfo = new DmcProtocolInfoRes();
        }

        // Share state is refreshed from the renderer unless the detail screen is showing.
        if (browseState.getPlaceStatus() != 6) {
            updateSwipeShare();
        }

        TvController.getInstance().fetchProtocolInfo(protocolInfo);

        // Start listening to media scan notifications.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        registerReceiver(mediaScanReceiver, filter);

        // When the application reports a search in progress the activity finishes right after this
        // setup; otherwise toast 47 is shown.
        if ((this.getApplication() instanceof VieraRemoteApplication)
                && ((VieraRemoteApplication) this.getApplication()).isSearching()) {
            finish();
        } else {
            ErrorToast toast = new ErrorToast(this);
            toast.showError(47);
        }

    }

    @Override
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Defaults to a plain list; only a visible player with a current item turns this into
        // PLAYER with its URI, remote flag, playing flag and position, which onListLoaded uses to
        // resume.
        browseState.setScreenMode(ScreenMode.FILE_LIST);
        browseState.setPlayState(null);

        // Remember the item being played.
        if (playerVisible && (playerPanel != null)) {

            ContentItem item = playerPanel.getCurrentItem();

            if (item != null) {

                PlayState state = new PlayState();

                browseState.setScreenMode(ScreenMode.PLAYER);

                state.setPath(item.getUri());
                state.setStartDmc(playerPanel.isRemote());
                state.setPlaying(playerPanel.isPlayingNow());
                state.setPosition(playerPanel.getPlaybackPosition());
                browseState.setPlayState(state);
            }
        }

        // An open detail screen is saved as FILE_LIST, which also overrides a PLAYER mode set
        // above, so the details are not reopened.
        if ((detailScreen != null) && (detailScreen.getVisibility() == View.VISIBLE)
                && (selectedItem != null)) {

            browseState.setScreenMode(ScreenMode.FILE_LIST);
        }


        // Playback is stopped and the panel hidden at save time; it comes back only through the
        // saved PlayState.
        if (playerVisible) {

            if (playerPanel != null) {
                playerPanel.stopPlayer();
            }
            hidePlayer();
        }
        // Place 6 is replaced by its back place before saving, so a restored screen shows the
        // list.
        if (browseState.getPlaceStatus() == 6) {
            detailScreen.setVisibility(View.GONE);
            browseState.setPlaceStatus(browseState.getBackPlaceStatus());
        }
        // Save current state.
        browseState.saveState(savedInstanceState);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // On the detail screen (place 6) every touch is consumed so the lists underneath get none.
        // Elsewhere ACTION_DOWN records the coordinates used by onItemClick, onItemLongClick and
        // onLongClick; later events go to an open flick panel, and otherwise ACTION_UP queues
        // thumbnails for the visible range.
        boolean handled = true;

        // Check back status.
        if (browseState.getPlaceStatus() != 6) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                handled = false;
            } else {
                // Direct all further touch event to a visible panel if at all
                // there is one, the view receiving the touch event doesn't
                // really matter.
                if (itemLongPressed) {
                    // The up-flick panel takes the rest of the gesture; events other than
                    // ACTION_UP stay consumed so the list view does not act on them.
                    View frame = findViewById(R.id.dms_list_layout);
                    upFlickPanel.onTouch(frame, event);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handled = false;
                    }
                } else if (downPanelOpen) {
                    View frame = findViewById(R.id.dms_list_layout);
                    // The download panel takes the rest of the gesture in the same way, with only
                    // ACTION_UP passed on.
                    downFlickPanel.onTouch(frame, event);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        handled = false;
                    }
                } else {
                    if ((event.getAction() == MotionEvent.ACTION_UP)
                            || (event.getAction() == MotionEvent.ACTION_DOWN)) {

                        // Thumbnails are requested only for the positions currently on screen,
                        // once the finger lifts.
                        if ((v == listView) && (listView.getAdapter() instanceof ThumbnailAdapter)) {

                            ((ThumbnailAdapter) listView.getAdapter()).queueThumbnails(
                                    listView.getFirstVisiblePosition(),
                                    listView.getLastVisiblePosition());
                        }

                        if ((v == gridView) && (gridView.getAdapter() instanceof ThumbnailAdapter)) {

                            ((ThumbnailAdapter) gridView.getAdapter()).queueThumbnails(
                                    gridView.getFirstVisiblePosition(),
                                    gridView.getLastVisiblePosition());
                        }
                    }

                    handled = false;
                }
            }
        }

        return handled;
    }
}
