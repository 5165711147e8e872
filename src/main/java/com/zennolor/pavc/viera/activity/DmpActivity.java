/*
 * Browses a media server's folders and plays chosen items inside a tab hosted by a parent
 * activity. loadFolder starts a BrowseLoadTask, and onBrowseResult takes its items, updates a
 * stack of parent IDs with a matching list of folder titles, and hands the items to showItems,
 * which fills the list in portrait or the grid in landscape. Tapping a folder opens it. Tapping a
 * playable item either goes to an external DLNA pull activity or builds a same-type playlist
 * through collectSiblings and starts DmpPlayerController in the frame from getPlayerLayout. A long
 * press opens a SwipeFrameView popup that onTouch feeds with events, and a swipe in direction 4
 * downloads the item; onSystemUpdate and onResume reload quietly through cancelRefresh or hand
 * refreshing to DmpBrowseTask.
 */
package com.zennolor.pavc.viera.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zennolor.pavc.viera.activity.state.ViewMode;
import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.ContentType;
import com.zennolor.pavc.viera.common.DidlParser;
import com.zennolor.pavc.viera.common.MediaItem;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.common.ResourceInfo;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.PowerState;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.jni.DmpBrowseRes;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.BrowseLoadListener;
import com.zennolor.pavc.viera.utility.BrowseLoadTask;
import com.zennolor.pavc.viera.utility.DmpBrowseTask;
import com.zennolor.pavc.viera.utility.DmpPlayerController;
import com.zennolor.pavc.viera.utility.DownloadCallback;
import com.zennolor.pavc.viera.utility.MediaListAdapter;
import com.zennolor.pavc.viera.utility.MediaUtils;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;
import com.zennolor.pavc.viera.view.OnSwipeListener;
import com.zennolor.pavc.viera.view.SwipeFrameView;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Must run as a child of a TabBaseActivity: onClick, onPause, onResume and setParentTabVisible
 * cast getParent() without a null check, and only loadFolder tests it for null. The activity is
 * the listener for its own views, for the browse task, for downloads and for the swipe popup.
 */
public class DmpActivity extends BaseActivity
    implements DialogInterface.OnCancelListener, View.OnClickListener,
               View.OnTouchListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
               DownloadCallback, BrowseLoadListener, OnSwipeListener
{
    private ListView    listView;
    private GridView    gridView;
    private FrameLayout detailScreen;
    private FrameLayout playerLayout;
    /**
     * Header strip; its on-screen bottom sizes the thumbnails in showItems, and its height offsets
     * the popup centre in onItemLongClick.
     */
    private LinearLayout headerLayout;

    /**
     * Playlist rebuilt by collectSiblings on each play tap: only the items that share the tapped
     * item's content type, in adapter order.
     */
    private ArrayList currentItems;
    /**
     * Folder item last tapped; when the browse moves forward, onBrowseResult pushes its parent ID
     * and adds its title, and resetBrowse nulls it.
     */
    private MediaItem currentItem;

    /**
     * While true, the back button only closes the detail overlay and does not leave the folder.
     */
    private boolean detailShown = false;
    /**
     * Set before each loadFolder call; true makes onBrowseResult pop one level instead of pushing
     * one.
     */
    private boolean goingBack;
    /**
     * True when loadFolder was asked for the folder already in currentId, so onBrowseResult
     * neither pushes nor pops.
     */
    private boolean sameId;
    /**
     * Set by onSystemUpdate and cleared by cancelRefresh; while set, loadFolder shows no progress
     * dialog, so a refresh reload is quiet.
     */
    private boolean refreshing = false;
    /**
     * Set when a non-tuner video starts in the in-app media player; while set, onSystemUpdate does
     * nothing.
     */
    private boolean browsingLocked = false;
    /**
     * Boxed flag that is assigned in onCreate before any touch can arrive, so unboxing it in
     * onItemClick and onTouch does not meet null. True from a long press until onSwipe, and while
     * true it blocks item clicks and sends touches to the popup.
     */
    private Boolean longPressed;

    /**
     * Coordinates of the last ACTION_DOWN, relative to the touched list or grid; used to hit-test
     * the detail button and to place the popup.
     */
    private int touchX;
    private int touchY;
    private int selectedIndex;
    /**
     * Last live-view counter seen. Starting at -1 means any counter of 0 or more counts as growth:
     * with lastCount -1 and a counter "0", 0 > -1 holds and the player refresh path runs.
     */
    private int lastCount = -1;

    private ProgressDialog progressDialog;
    /**
     * Most recent browse; the dialog cancel, onPause and cancelRefresh cancel it.
     */
    private BrowseLoadTask browseTask;

    /**
     * Parent IDs of the folders entered, so the top is where the back button goes. Every push or
     * pop here is matched by an add or remove on pathSegments in onBrowseResult, and resetBrowse
     * clears both, so the two always have the same size.
     */
    private Stack  history = null;
    /**
     * "0" is the root ID; the root is loaded whenever history is empty.
     */
    private String currentId = "0";
    private String previousId = "0";
    /**
     * Titles of the folders entered, root first; used to build the path header and the location
     * shown in the detail overlay.
     */
    private ArrayList pathSegments;

    /**
     * Updated by onPowerStateChanged and read fresh from the parent in onResume.
     */
    private PowerState powerState = PowerState.OFF;

    /**
     * Mode of the last showItems call; onTouch uses it to pick which layout view to pass to the
     * popup.
     */
    private ViewMode viewMode;

    /**
     * Item under the open popup; onSwipe downloads it only when the popup's tag still equals its
     * first child's content URL.
     */
    private MediaItem pendingItem = null;
    private SwipeFrameView contextPopup;
    /**
     * Created in onCreate and nulled in onDestroy; most handlers use it without a null check.
     */
    private DmpPlayerController playerController;

    private boolean restoring;
    /**
     * Player kind picked in onItemClick: 1 image, 2 media, 3 music, 4 tuner, -1 none, the same
     * numbers getPlayerLayout switches on.
     */
    private int playerType = -1;

    /**
     * Rebuilds currentItems from the adapter and returns the tapped item's index in that filtered
     * list. Example: adapter [folder(type 0), image A, video B, image C], type IMAGE, position 3
     * gives currentItems [A, C] and returns 1. If the item at position is filtered out, the result
     * stays 0.
     */
    private int collectSiblings(ArrayAdapter adapter, ContentType type, int position) {
        int index = 0;
        int count = 0;

        currentItems = new ArrayList();

        for (int i = 0; i < adapter.getCount(); i++) {
            // Type 0 entries are skipped before getFirstChild is called, so only the other entries
            // need a first child.
            if (((MediaItem) adapter.getItem(i)).getType() == 0) {
                continue;
            }

            if (type != ((MediaItem) adapter.getItem(i)).getFirstChild().getContentType()) {
                continue;
            }

            currentItems.add((MediaItem) adapter.getItem(i));

            // count has not been incremented yet, so it is this item's index in currentItems.
            if (i == position) {
                index = count;
            }

            count++;
        }

        return index;
    }

    /**
     * Shows the view that fits the orientation, opens a progress dialog unless refreshing, notes
     * whether the ID differs from currentId, and starts a BrowseLoadTask with this activity as
     * listener, so the result comes back in onBrowseResult or onBrowseCancelled.
     */
    private void loadFolder(String folderId) {
        ViewMode tempViewMode = getViewMode();

        if (tempViewMode == ViewMode.GRID) {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // getParent() is null when the activity is not hosted in a tab, so the tab widget is
            // only touched when a parent exists.
            if (getParent() != null) ((TabBaseActivity) getParent()).hideTabWidget();
        }
        else {
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            if (getParent() != null) ((TabBaseActivity) getParent()).showTabWidget();
        }

        if (!refreshing) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setOnCancelListener(this);
            progressDialog.setMessage(RegionConfig.getInstance().getLocationName(this, 61));
            progressDialog.show();
        }

        // currentId moves to the new folder as soon as the request starts, not when its result
        // arrives.
        if (currentId.equals(folderId)) {
            sameId = true;
        }
        else {
            sameId = false;

            previousId = currentId;
            currentId = folderId;

        }

        browseTask = new BrowseLoadTask(this, this, folderId);
        browseTask.execute(new Void[0]);
    }

    /**
     * Builds a fresh MediaListAdapter for the given mode, with the row or cell layout, and also
     * uses it as the scroll listener. The other view gets a null adapter, which lets
     * onConfigurationChanged find the live adapter by checking which view still has one.
     */
    private void showItems(List items, ViewMode viewMode) {
        Rect rect = new Rect();
        headerLayout.getGlobalVisibleRect(rect);

        // Reads the field this.viewMode rather than the parameter; both callers assign the field
        // from getViewMode and then pass that same value in, so the two match.
        Point pt = computeThumbnailSize(rect.bottom, this.viewMode);

        if (viewMode == ViewMode.LIST) {
            MediaListAdapter listAdapter = new MediaListAdapter(
                    getApplicationContext(), R.layout.dms_dmc_row, items, pt.x, pt.y, this.viewMode);

            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(listAdapter);
            listView.setOnScrollListener(listAdapter);

            gridView.setVisibility(View.INVISIBLE);
            gridView.setAdapter(null);
        }
        else if (viewMode == ViewMode.GRID) {
            MediaListAdapter gridAdapter = new MediaListAdapter(
                    getApplicationContext(), R.layout.dms_dmc_cell, items, pt.x, pt.y, this.viewMode);

            listView.setVisibility(View.INVISIBLE);
            listView.setAdapter(null);

            gridView.setOnScrollListener(gridAdapter);
            gridView.setVisibility(View.VISIBLE);
            gridView.setAdapter(gridAdapter);
        }
    }

    /**
     * Fills the detail overlay for one item. Null title, date or MIME type show as empty text, and
     * a size of 0 counts as unknown and hides the size row and its centre view.
     */
    private void showDetail(MediaItem item) {
        String title;
        String date;
        String format;
        String size;
        String location;

        detailScreen.setVisibility(View.VISIBLE);

        detailShown = true;

        TextView textViewTitle = (TextView) detailScreen.findViewById(R.id.file_detail_title_text);
        TextView textViewDate = (TextView) detailScreen.findViewById(R.id.file_detail_date_text);
        TextView textViewFormat = (TextView) detailScreen.findViewById(R.id.file_detail_format_text);
        TextView textViewSize = (TextView) detailScreen.findViewById(R.id.file_detail_size_text);
        TextView textViewLocation = (TextView) detailScreen.findViewById(R.id.file_detail_location_text);

        if (item.getTitle() != null) {
            title = item.getTitle();
        }
        else {
            title = "";
        }

        if (item.getDate() != null) {
            date = item.getDate();
        }
        else {
            date = "";
        }

        // The format and size come from the item's first child resource, which must exist.
        if (item.getFirstChild().getMimeType() != null) {
            format = item.getFirstChild().getMimeType();
        }
        else {
            format = "";
        }

        if (item.getFirstChild().getSize() != 0) {
            size = item.getFirstChild().getSize() + " bytes";
        }
        else {
            size = "";
        }

        // Location is the folder path plus the title: segments ["Photos", "Trip"] with title
        // "a.jpg" give "/Photos/Trip/a.jpg", and an empty path gives "/a.jpg".
        if (!pathSegments.isEmpty()) {
            location = "/";

            for (int i = 0; i < pathSegments.size(); i++) {
                location = location + (String) pathSegments.get(i);

                if (i != pathSegments.size() - 1) location = location + "/";
            }

            location = location + "/" + title;
        }
        else {
            location = "/" + title;
        }

        TextView labelTitle = (TextView) detailScreen.findViewById(R.id.file_detail_title);
        labelTitle.setText(RegionConfig.getInstance().getLocationName(this, 62));

        TextView labelDate = (TextView) detailScreen.findViewById(R.id.file_detail_date);
        labelDate.setText(RegionConfig.getInstance().getLocationName(this, 63));

        TextView labelFormat = (TextView) detailScreen.findViewById(R.id.file_detail_format);
        labelFormat.setText(RegionConfig.getInstance().getLocationName(this, 65));

        TextView labelDuration = (TextView) detailScreen.findViewById(R.id.file_detail_duration);
        labelDuration.setText(RegionConfig.getInstance().getLocationName(this, 64));

        TextView labelSize = (TextView) detailScreen.findViewById(R.id.file_detail_size);
        labelSize.setText(RegionConfig.getInstance().getLocationName(this, 35));

        TextView labelLocation = (TextView) detailScreen.findViewById(R.id.file_detail_location);
        labelLocation.setText(RegionConfig.getInstance().getLocationName(this, 36));

        textViewTitle.setText(title);
        textViewDate.setText(date);
        textViewFormat.setText(format);

        if (!size.equals("")) {
            textViewSize.setText(size);

            textViewSize.setVisibility(View.VISIBLE);
            labelSize.setVisibility(View.VISIBLE);

            // This centre view is looked up from the whole activity, not from detailScreen.
            findViewById(R.id.detail_size_center).setVisibility(View.VISIBLE);
        }
        else {
            textViewSize.setVisibility(View.GONE);
            labelSize.setVisibility(View.GONE);

            findViewById(R.id.detail_size_center).setVisibility(View.GONE);
        }

        textViewLocation.setText(location);

        // The duration, resolution, album and artist rows are hidden for every item, so the
        // duration label set above is never seen.
        View rowDuration = detailScreen.findViewById(R.id.file_detail_duration_row);
        View rowResolution = detailScreen.findViewById(R.id.file_detail_resolution_row);
        View rowAlbum = detailScreen.findViewById(R.id.file_detail_album_row);
        View rowArtist = detailScreen.findViewById(R.id.file_detail_artist_row);

        rowDuration.setVisibility(View.GONE);
        rowResolution.setVisibility(View.GONE);
        rowAlbum.setVisibility(View.GONE);
        rowArtist.setVisibility(View.GONE);
    }

    /**
     * Landscape gives GRID; portrait and any other orientation give LIST.
     */
    private ViewMode getViewMode() {
        ViewMode mode;

        Configuration c = getResources().getConfiguration();

        if (c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mode = ViewMode.GRID;
        }
        else if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
            mode = ViewMode.LIST;
        }
        else {
            mode = ViewMode.LIST;
        }

        return mode;
    }

    /**
     * Joins the segments after a leading slash, so ["Music", "Live"] shows "/Music/Live". With no
     * segments it shows a fixed title instead of "/".
     */
    private void updatePathText()
    {
        TextView dmpFilePath = (TextView) findViewById(R.id.dmp_file_path);

        if (!pathSegments.isEmpty()) {
            String path = "/";

            for (int i = 0; i < pathSegments.size(); i++) {
                path = path + (String) pathSegments.get(i);

                if (i != pathSegments.size() - 1) path = path + "/" ;
            }

            dmpFilePath.setText(path);
        }
        else {
            dmpFilePath.setText("VIERA Viewer");
        }
    }

    /**
     * Returns the browse state to the root. With history empty, the back button then asks the
     * parent to return to mode 7 instead of loading a folder.
     */
    private void resetBrowse() {
        history.clear();
        pathSegments.clear();

        currentItem = null;
        currentId = "0";
        previousId = "0";

        updatePathText();
    }

    @Override
    public final void onSwipe(int direction)
    {
        // Direction 4 downloads the long-pressed item.
        if (4 == direction)
        {
            // The popup's tag is the pending item's first content URL, set in onItemLongClick, so
            // a popup left over from another item shows a message instead of downloading.
            if ((pendingItem != null) && (contextPopup.getTag().equals(pendingItem.getFirstChild().getContentUrl())))
            {
                // The VGA child's URL is preferred; the first child's URL is used when no VGA
                // child exists.
                String url = pendingItem.findVgaChild() != null ? pendingItem.findVgaChild().getContentUrl() : pendingItem.getFirstChild().getContentUrl();

                // A false return means the download could not be started; later failures arrive
                // through onDownloadFailed, because this activity is the DownloadCallback.
                if (!MediaUtils.downloadFile(this, url, pendingItem.getTitle(), pendingItem.getFirstChild().getMimeType(), this))
                {
                    MediaUtils.showMessage(this, null);
                }
            }
            else
            {
                MediaUtils.showMessage(this, null);
            }
        }
        else if (direction == 0)
        {
            pendingItem = null;
        }

        // Every direction closes the popup: it is hidden, taken out of the content view and
        // dropped, and longPressed is cleared so taps open items again.
        longPressed = false;
        contextPopup.setVisibility(View.GONE);
        ((ViewGroup) findViewById(android.R.id.content)).removeView(contextPopup);
        contextPopup = null;
    }

    @Override
    public final void onStateChanged(LibraryState state)
    {
        // Any state other than CONNECTED stops playback that was running.
        super.onStateChanged(state);

        if (state != LibraryState.CONNECTED) {
            if (playerController.isStarted()) playerController.stopPlayback();
        }
    }

    @Override
    public final void onError(ErrorCode errorCode)
    {
        super.onError(errorCode);

        if (playerController.isStarted()) playerController.stopPlayback();
    }

    /**
     * A browse-only result resets to the root. Otherwise the stacks follow the move: from the
     * root, tapping folder "Movies" with parent ID "0" pushes "0" and adds "Movies"; pressing back
     * loads "0" with goingBack set, which pops and removes, leaving both empty. A push only
     * happens after an item tap, the one caller that passes a new ID with goingBack false, so
     * currentItem is set by then.
     */
    @Override
    public final void onBrowseResult(List items, boolean browseOnly) {
        if (browseOnly) {
            pendingItem = null;

            resetBrowse();
        }
        else {
            if (goingBack) {
                history.pop();
                pathSegments.remove(pathSegments.size() - 1);
            }
            else if (!sameId) {
                history.push(currentItem.getParentId());
                pathSegments.add(currentItem.getTitle());
            }

            updatePathText();
        }

        // The mode is read again because the orientation may have changed while the browse ran.
        viewMode = getViewMode();
        showItems(items, viewMode);

        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public final boolean isPowerOn() {
        return powerState == PowerState.ON;
    }

    /**
     * Stores the new state and forwards it to the player, then returns false.
     */
    @Override
    public final boolean onPowerStateChanged(PowerState state) {
        powerState = state;

        if (playerController != null) playerController.onTvPowerChanged(state);

        return false;
    }

    /**
     * Returns true only when the application reports a DLNA pull app, the item has a VGA child and
     * that resource is DTCP; it then starts the external pull activity with the server UDN, item
     * ID, update ID and resume info 0. In every other case it returns false and the caller plays
     * the item in-app.
     */
    public final boolean startDlnaPull(MediaItem item)
    {
        VieraRemoteApplication application = (VieraRemoteApplication)this.getApplication();
        boolean bDlnaAppExists = application.hasDlnaPullApp();
        ResourceInfo resource = item.findVgaChild();

        if (resource == null)
        {
            return false;
        }

        // DLNAプルキックする場合。
        if (bDlnaAppExists && resource.isDtcp())
        {
            Intent dlnaIntent = new Intent();
            dlnaIntent.setAction("panasonic_dlna.intent.action.ACTION_DLNA_START_PULL");
            dlnaIntent.addCategory("android.intent.category.DEFAULT");

            TvController tvController = TvController.getInstance();

            String szUuid = tvController.getDmsUdn();
            dlnaIntent.putExtra("panasonic_dlna.intent.extra.EXTRA_DLNA_UUID", szUuid);

            String szItemId = item.getId();
            dlnaIntent.putExtra("panasonic_dlna.intent.extra.EXTRA_DLNA_ITEM_ID", szItemId);

            String szUpdateId = item.getUpdateId();
            dlnaIntent.putExtra("panasonic_dlna.intent.extra.EXTRA_DLNA_UPDATE_ID", szUpdateId);

            int nResumeInfo = 0;
            dlnaIntent.putExtra("panasonic_dlna.intent.extra.EXTRA_DLNA_RESUME_INFO", nResumeInfo);

            try
            {
                startActivity(dlnaIntent);
            }
            catch(ActivityNotFoundException e)
            {
                // A missing target activity shows a toast and returns false, so onItemClick falls
                // back to the in-app player.
                Toast.makeText(this, "インテント失敗", Toast.LENGTH_LONG).show();
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Passes the flag to the parent's setLandscapeLock; onItemClick calls it with true just before
     * a player frame is shown.
     */
    public final void setParentTabVisible(boolean visible) {
        ((TabBaseActivity) getParent()).setLandscapeLock(visible);
    }

    /**
     * Sets the flag that onItemClick turns on when a non-tuner video starts; while it is set,
     * onSystemUpdate ignores updates.
     */
    public final void setBrowsingLocked(boolean locked) {
        browsingLocked = locked;
    }

    /**
     * Does nothing but clear refreshing unless a refresh is running. During a refresh it cancels
     * the current browse and reloads, at the root after resetBrowse when history is empty, or in
     * the current folder otherwise. refreshing is still true during the reload, so loadFolder
     * shows no dialog. A reload of currentId sets sameId, so the stacks stay as they are.
     */
    public final void cancelRefresh()
    {
        if (refreshing)
        {
            if (browseTask != null) {
                browseTask.cancel(false);
            }
            String folderId;
            if (history.isEmpty()) {
                folderId = "0";
                resetBrowse();
            }
            else {
                folderId = currentId;
            }
            goingBack = false;
            this.loadFolder(folderId);
        }

        // Cleared on every call, including when no refresh was running.
        refreshing = false;
    }

    /**
     * Ignored while browsingLocked is set, which onItemClick sets when a video goes to the media
     * player. The first item's LiveViewUpdateID is the counter. When the counter has grown and the
     * player is in mode 4 with a preview URL, DmpBrowseTask takes over and refreshing stays set;
     * returning early on a null playerController also leaves it set. Every other path reloads through cancelRefresh.
     */
    @Override
    public final boolean onSystemUpdate(int id)
    {
        if (!browsingLocked)
        {
            // Set first so that cancelRefresh, reached at the end, performs the quiet reload.
            refreshing = true;

            TvController tvController = TvController.getInstance();

            DmpBrowseRes metadata = tvController.getMetadata("LiveView_1");

            if (metadata != null)
            {
                ArrayList items = DidlParser.parseDidl(metadata.getResult());

                // Only a counter larger than lastCount triggers work; equal or smaller values, an
                // empty result and a missing or non-numeric counter fall through to a quiet reload.
                int count = lastCount;
                try {
                    count = Integer.parseInt(((MediaItem) items.get(0)).getLiveViewUpdateId());
                } catch (IndexOutOfBoundsException | NumberFormatException e) {
                }
                if (lastCount < count)
                {
                    lastCount = count;

                    if (playerController == null) return false;

                    if ((playerController.getMode() == 4) && (playerController.hasPreviewUrl()))
                    {
                        progressDialog = new ProgressDialog(this);

                        DmpBrowseTask dmpBrowseTask = new DmpBrowseTask(this, progressDialog, playerController);
                        dmpBrowseTask.execute(new Void[0]);

                        return false;
                    }
                }
            }

            // Reached when there is no metadata, when the counter did not grow, or when the player
            // is not in mode 4 with a preview URL.
            cancelRefresh();
        }

        return false;
    }

    /**
     * Shows the player frame for type 1 image, 2 media, 3 music or 4 tuner and returns the
     * sub-layout to attach the player to, or null for any other type. Also sets the field
     * this.playerLayout.
     */
    public final View getPlayerLayout(int type)
    {
        FrameLayout imagePlayerPortrait;
        FrameLayout imagePlayerLandscape;
        FrameLayout mediaPlayerPortrait;
        FrameLayout mediaPlayerLandscape;
        FrameLayout musicPlayerPortrait;
        FrameLayout musicPlayerLandscape;
        FrameLayout tunerPlayerPortrait;
        FrameLayout tunerPlayerLandscape;

        // The configuration is read here, but for each type both branches below show the landscape
        // frame and hide the portrait one.
        Configuration config = getResources().getConfiguration();
        View subLayout = null;
        View portraitLayout = null;

        // Any type other than 1 to 4, including -1 for unknown content, leaves subLayout null and
        // this.playerLayout unchanged, so onItemClick starts no playback.
        switch (type)
        {
            case 1 :
                this.playerLayout = (FrameLayout) findViewById(R.id.dmp_image_player);
                this.playerLayout.setVisibility(View.VISIBLE);

                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    imagePlayerPortrait = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_image_player_portrait);
                    imagePlayerPortrait.setVisibility(View.GONE);

                    imagePlayerLandscape = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_image_player_landscape);
                    imagePlayerLandscape.setVisibility(View.VISIBLE);

                    subLayout = imagePlayerLandscape;
                    portraitLayout = imagePlayerPortrait;
                }
                else
                {
                    imagePlayerPortrait = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_image_player_portrait);
                    imagePlayerPortrait.setVisibility(View.GONE);

                    imagePlayerLandscape = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_image_player_landscape);
                    imagePlayerLandscape.setVisibility(View.VISIBLE);

                    subLayout = imagePlayerLandscape;
                    portraitLayout = imagePlayerPortrait;
                }

                break;

            case 2 :
                this.playerLayout = (FrameLayout) findViewById(R.id.dmp_media_player);
                this.playerLayout.setVisibility(View.VISIBLE);

                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    mediaPlayerPortrait = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_media_player_portrait);
                    mediaPlayerPortrait.setVisibility(View.GONE);

                    mediaPlayerLandscape = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_media_player_landscape);
                    mediaPlayerLandscape.setVisibility(View.VISIBLE);

                    subLayout = mediaPlayerLandscape;
                    portraitLayout = mediaPlayerPortrait;
                }
                else
                {
                    mediaPlayerPortrait = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_media_player_portrait);
                    mediaPlayerPortrait.setVisibility(View.GONE);

                    mediaPlayerLandscape = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_media_player_landscape);
                    mediaPlayerLandscape.setVisibility(View.VISIBLE);

                    subLayout = mediaPlayerLandscape;
                    portraitLayout = mediaPlayerPortrait;
                }

                break;

            case 3 :
                this.playerLayout = (FrameLayout) findViewById(R.id.dmp_music_player);
                this.playerLayout.setVisibility(View.VISIBLE);

                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    musicPlayerPortrait = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_music_player_portrait);
                    musicPlayerPortrait.setVisibility(View.GONE);

                    musicPlayerLandscape = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_music_player_landscape);
                    musicPlayerLandscape.setVisibility(View.VISIBLE);

                    subLayout = musicPlayerLandscape;
                    portraitLayout = musicPlayerPortrait;
                }
                else
                {
                    musicPlayerPortrait = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_music_player_portrait);
                    musicPlayerPortrait.setVisibility(View.GONE);

                    musicPlayerLandscape = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_music_player_landscape);
                    musicPlayerLandscape.setVisibility(View.VISIBLE);

                    subLayout = musicPlayerLandscape;
                    portraitLayout = musicPlayerPortrait;
                }

                break;

            case 4 :
                this.playerLayout = (FrameLayout) findViewById(R.id.dmp_tuner_player);
                this.playerLayout.setVisibility(View.VISIBLE);

                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    tunerPlayerPortrait = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_tuner_player_portrait);
                    tunerPlayerPortrait.setVisibility(View.GONE);

                    tunerPlayerLandscape = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_tuner_player_landscape);
                    tunerPlayerLandscape.setVisibility(View.VISIBLE);

                    subLayout = tunerPlayerLandscape;
                    portraitLayout = tunerPlayerPortrait;
                }
                else
                {
                    tunerPlayerPortrait = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_tuner_player_portrait);
                    tunerPlayerPortrait.setVisibility(View.GONE);

                    tunerPlayerLandscape = (FrameLayout) this.playerLayout.findViewById(R.id.dmp_tuner_player_landscape);
                    tunerPlayerLandscape.setVisibility(View.VISIBLE);

                    subLayout = tunerPlayerLandscape;
                    portraitLayout = tunerPlayerPortrait;
                }

                break;
        }

        // Fall back to the portrait layout when the landscape one is not visible.
        if ((subLayout != null) && (subLayout.getVisibility() != View.VISIBLE)) {
            // portraitLayout is assigned in every case that assigns subLayout, so it is not null
            // here.
            if (portraitLayout.getVisibility() == View.VISIBLE) {
                subLayout = portraitLayout;
            }
            else {
                subLayout = null;
            }
        }

        return subLayout;
    }

    @Override
    public final void onDownloadFailed()
    {
        MediaUtils.showMessage(this,null);
    }

    /**
     * Closes the progress dialog when the browse ends without a result; the history and path stay
     * as they were.
     */
    @Override
    public final void onBrowseCancelled()
    {
        if ((progressDialog != null) && (progressDialog.isShowing()))
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Runs when the user cancels the progress dialog: it interrupts the browse and drops the
     * reference, so later cancels do not touch it again.
     */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (browseTask != null) {
            browseTask.cancel(true);
            browseTask = null;
        }
    }

    /**
     * The back button closes the detail overlay first, then steps up one folder, and at the root
     * hands control back to the parent.
     */
    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_dmp_back)
        {
            if (detailShown)
            {
                if (detailScreen != null) detailScreen.setVisibility(View.GONE);

                detailShown = false;
            }
            else if (!history.empty())
            {
                goingBack = true;
                // Peek, not pop: onBrowseResult pops only when the result arrives, so a cancelled
                // back load leaves the stacks unchanged.
                loadFolder((String) history.peek());
            }
            else
            {
                // Finish the DMP Player.
                ((TabBaseActivity) getParent()).returnToMode(7);
            }
        }
    }

    /**
     * Reuses the items already shown and rebuilds the adapter for the new orientation without
     * browsing again. The grid is checked first because showItems leaves only one view with an
     * adapter; with neither set, an empty list is shown.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        viewMode = getViewMode();

        List items = new ArrayList();
        MediaListAdapter adapter;

        if (gridView.getAdapter() != null) {
            adapter = (MediaListAdapter) gridView.getAdapter();
        }
        else {
            adapter = (MediaListAdapter) listView.getAdapter();
        }

        if (adapter != null)
        {
            for (int i = 0; i < adapter.getCount(); i++) {
                items.add((MediaItem) adapter.getItem(i));
            }
        }

        showItems(items, viewMode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dmp);

        // Set before any listener is attached, so unboxing longPressed in the touch and click
        // handlers never meets null.
        longPressed = false;

        viewMode = getViewMode();

        listView = (ListView) findViewById(R.id.dmp_list_view);
        listView.setOnTouchListener(this);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        listView.setScrollingCacheEnabled(false);
        listView.setFastScrollEnabled(true);

        gridView = (GridView) findViewById(R.id.dmp_grid_view);

        // Tablet mode gets 7 grid columns; other devices get 6.
        if (RegionConfig.getInstance().isTabletMode()) {
            gridView.setNumColumns(7);
        } else {
            gridView.setNumColumns(6);
        }

        gridView.setOnTouchListener(this);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setFastScrollEnabled(true);

        headerLayout = (LinearLayout) findViewById(R.id.dmp_header);

        ((ImageButton) findViewById(R.id.btn_dmp_back)).setOnClickListener(this);

        detailScreen = (FrameLayout) findViewById(R.id.dmp_detail_screen);

        // history and pathSegments are created here, and every browse handler uses them without a
        // null check.
        history = new Stack();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        // The controller receives the default display.
        playerController = new DmpPlayerController(this, d);

        pathSegments = new ArrayList();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Stops playback and releases the controller; other handlers use playerController directly
        // and would fail if called after this.
        if (playerController != null) {
            playerController.stopPlayback();
            playerController = null;
        }
    }

    /**
     * In list mode, a tap on a type 1 item whose touchX falls in the detail button's hit rect,
     * tested at y 0, opens the detail overlay instead of playing. Otherwise, unless a long press
     * is active, isLocal items open as folders and other items play.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id)
    {

        Rect rect = new Rect();

        if (getViewMode() == ViewMode.LIST)
        {
            ImageView imageView = (ImageView) view.findViewById(R.id.detail_button);
            imageView.getHitRect(rect);

            if (rect.contains(touchX, 0))
            {
                MediaListAdapter adapter = (MediaListAdapter) parent.getAdapter();

                if (((MediaItem) adapter.getItem(position)).getType() == 1)
                {
                    showDetail((MediaItem) adapter.getItem(position));

                    return;
                }
            }
        }

        if (!longPressed)
        {
            MediaListAdapter adapter = (MediaListAdapter) parent.getAdapter();
            MediaItem item = (MediaItem) adapter.getItem(position);

            if (item.isLocal())
            {
                currentItem = item;
                goingBack = false;

                loadFolder(item.getId());
            }
            else
            {
                // Seeds lastCount from the tapped item, so onSystemUpdate reacts only when the
                // counter later grows past this value.
                if (item.getLiveViewUpdateId() != null) {
                    lastCount = Integer.parseInt(item.getLiveViewUpdateId());
                }

                // The tapped position is mapped into currentItems, so the player starts at the
                // right playlist entry; a tap on the second image of a mixed list yields index 1.
                int calibratedPosition = collectSiblings(adapter, item.getFirstChild().getContentType(), position);

                // Only type 1 items go on to playback; all other types, type 0 included, return
                // here.
                if ((((MediaItem) currentItems.get(calibratedPosition)).getType() == 0) ||
						(((MediaItem) currentItems.get(calibratedPosition)).getType() != 1)) {
					return;
                }

                // IMAGE maps to player 1, AUDIO to 3, VIDEO to tuner 4 when the source type is 1
                // and otherwise to media player 2, and UNKNOWN to -1, which getPlayerLayout
                // answers with null.
                switch (((MediaItem) currentItems.get(calibratedPosition)).getFirstChild().getContentType())
                {
                    case IMAGE :
                    {
                        playerType = 1;

                        break;
                    }
                    case AUDIO :
                    {
                        playerType = 3;

                        break;
                    }
                    case VIDEO :
                    {
                        if (((MediaItem) currentItems.get(calibratedPosition)).getSourceType() == 1)
                        {
                            playerType = 4;
                        }
                        else
                        {
                            playerType = 2;
                            // Locks browsing so onSystemUpdate leaves the list alone while the
                            // media player runs.
                            browsingLocked = true;
                        }

                        break;
                    }
                    case UNKNOWN :
                    {
                        playerType = -1;
                        break;
                    }
                }

                int type = playerType;

                // External DLNA pull comes first; in-app playback runs only when it did not start.
                boolean pulled = startDlnaPull((MediaItem) currentItems.get(calibratedPosition));
                if (!pulled) {
                    // The playlist is set and the parent lock applied before the frame is made
                    // visible, and playback starts only when getPlayerLayout returned a frame.
                    playerController.setPlaylist(type, currentItems, calibratedPosition);
                    setParentTabVisible(true);

                    View playerView = getPlayerLayout(type);

                    if (playerView != null) {
                        // The frame may have been hidden until getPlayerLayout showed it, so a new
                        // layout pass is requested before the controller attaches to it.
                        playerView.requestLayout();

                        playerController.setRootView(playerView);

                        playerController.startPlayback();
                    }
                }

                selectedIndex = calibratedPosition;
            }
        }
    }

    /**
     * Opens the flick popup for items whose type is not 0 and that either have no VGA child or are
     * not MPEG video, have no LiveViewUpdateID, are not active and are not DTCP. Returns false, so
     * the item click still fires and is blocked by longPressed.
     */
    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id)
    {
        MediaListAdapter adapter = (MediaListAdapter) parent.getAdapter();
        MediaItem item = (MediaItem) adapter.getItem(position);

        ResourceInfo resource = item.findVgaChild();

        if ((item.getType() != 0) &&
            ((resource == null) || (!resource.isMpegVideo() && !item.hasLiveViewUpdateId() && !item.isActive() && !resource.isDtcp())))
        {
            longPressed = true;

            // Only one popup is kept; a previous one is hidden and removed.
            if (contextPopup != null)
            {
                contextPopup.setVisibility(View.GONE);
                ((ViewGroup) findViewById(android.R.id.content)).removeView(contextPopup);
                contextPopup = null;
            }

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            // The popup is sized from the display metrics and reports swipes back to onSwipe.
            contextPopup = new SwipeFrameView(this, dm);
            contextPopup.setOnSwipeListener(this);

            // The item's thumbnail is drawn at the popup centre, with the down arrow and guide
            // bitmaps set below it.
            contextPopup.setCenterBitmap(((MediaItem) adapter.getItem(position)).getThumbnail());

            pendingItem = (MediaItem) adapter.getItem(position);

            Bitmap arrow = BitmapFactory.decodeResource(getResources(),
                R.drawable.common_dlna_hedder_list_dmp_jump_bar_down_icon);

            Bitmap guide = BitmapFactory.decodeResource(getResources(),
                R.drawable.image_common_flick_guide_down);

            contextPopup.setBottomBitmaps(arrow, guide);

            // The header height is added to the list-relative touchY to place the popup centre in
            // the content area.
            int y = headerLayout.getHeight() + touchY;
            contextPopup.setCenter(touchX, y);

            // The popup covers the whole content area and receives touches there.
            ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            addContentView(contextPopup, params);

            // The tag records which item this popup belongs to; onSwipe compares it with
            // pendingItem before downloading.
            contextPopup.setTag(pendingItem.getFirstChild().getContentUrl());
        }

        return false;
    }

    /**
     * Undoes what onResume set up: keep-screen-on and search sleep are turned off, the dialog and
     * browse are dropped, and playback stops.
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        ((TabBaseActivity) getParent()).setKeepScreenOn(false);

        if ((progressDialog != null) && (progressDialog.isShowing()))
        {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (browseTask != null) {
            browseTask.cancel(true);
        }

        playerController.stopPlayback();

        TvController.getInstance().setSearchSleep(false);
    }

    /**
     * Reads the parent's screen state and turns on search sleep and keep-screen-on. Without a
     * pending restore it reloads the root, or the current folder when there is history. With a
     * restore, the parent's last live value seeds lastCount and DmpBrowseTask takes over from the
     * player.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        powerState = ((TabBaseActivity) getParent()).getScreenState();

        TvController tvController = TvController.getInstance();
        tvController.setSearchSleep(true);

        ((TabBaseActivity) getParent()).setKeepScreenOn(true);

        // consumeDmpPressed decides between a normal folder reload and handing refresh to
        // DmpBrowseTask.
        restoring = ((TabBaseActivity) getParent()).consumeDmpPressed();

        if (!restoring)
        {
            String folderId;

            if (history.isEmpty()) {
                folderId = "0";
            }
            else {
                // Reloading currentId sets sameId, so the stacks keep their depth across pause and
                // resume.
                folderId = currentId;
            }

            goingBack = false;
            loadFolder(folderId);
        }
        else
        {
            lastCount = ((TabBaseActivity) getParent()).getLastLiveValue();
            progressDialog = new ProgressDialog(this);

            DmpBrowseTask browseTask = new DmpBrowseTask(this, progressDialog, playerController);
            browseTask.execute(new Void[0]);
        }

        // Without a vendor protocol for the device, the parent switches to remote mode. Once a
        // protocol exists and the parent is still in remote mode, searchDms and
        // connectDmpServer run and remote mode is cleared.
        if (TvController.getVendorProtocol(TvController.getInstance().getDmsUdn()) == null)
        {
            ((TabBaseActivity) getParent()).setInRemoteMode(true);
        }
        else if (((TabBaseActivity) getParent()).isInRemoteMode())
        {
            TvController.searchDms(TvController.getInstance().getDmsUdn());
            TvController.getInstance().connectDmpServer();
            ((TabBaseActivity) getParent()).setInRemoteMode(false);
        }

        if (playerController != null) playerController.onVolumeChanged();

        // Clears refreshing; if an earlier onSystemUpdate left it set, this cancels browseTask and
        // reloads quietly.
        cancelRefresh();

        Application application = getApplication();

        if ((application instanceof VieraRemoteApplication))
        {
            VieraRemoteApplication remote = (VieraRemoteApplication)application;

            // The activity finishes when the application reports that a search is running.
            if (remote.isSearching()) finish();
        }
    }

    /**
     * ACTION_DOWN only records coordinates and is never passed to the popup. While a long press is
     * active, every later event goes to the popup with the current mode's layout and is consumed,
     * except ACTION_UP, which also reaches the list or grid. contextPopup is set and cleared
     * together with longPressed, so it is not null here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchX = ((int) event.getX());
            touchY = ((int) event.getY());
        }
        else if (longPressed)
        {
            if (viewMode == ViewMode.LIST)
            {
                View listLayout = findViewById(R.id.dmp_list_layout);
                contextPopup.onTouch(listLayout, event);
            }
            else if (viewMode == ViewMode.GRID)
            {
                View gridLayout = findViewById(R.id.dmp_grid_layout);
                contextPopup.onTouch(gridLayout, event);
            }

            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
        }

        return false;
    }
}
