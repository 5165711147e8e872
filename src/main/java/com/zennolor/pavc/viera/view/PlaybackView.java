package com.zennolor.pavc.viera.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennolor.pavc.viera.activity.DmsDmcActivity;
import com.zennolor.pavc.viera.activity.BrowseSettings;
import com.zennolor.pavc.viera.activity.DmcState;
import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.jni.DmcPositionInfoRes;
import com.zennolor.pavc.viera.jni.DmcTransportInfoRes;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.ButtonImageLoader;
import com.zennolor.pavc.viera.utility.DownloadCallback;
import com.zennolor.pavc.viera.utility.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Every listener interface is implemented by this one object, so each callback checks which view
 * fired it, the current item's type and whether the view is in remote mode before acting.
 */
public final class PlaybackView
       extends FrameLayout
       implements
           MediaPlayer.OnErrorListener,
           GestureDetector.OnGestureListener,
           View.OnClickListener,
           View.OnLongClickListener,
           View.OnTouchListener,
           SeekBar.OnSeekBarChangeListener,
           DownloadCallback,
           SelectionListener,
           OnSwipeListener
{
    /**
     * Delay before the first slide change and between later ones, in milliseconds, so 15000 means
     * one image every 15 seconds.
     */
    private final static int   SLIDESHOW_TIMER_INTERVAL = 15000;

    /**
     * Screen metrics handed to each new SwipeFrameView built in onLongPress.
     */
    private DisplayMetrics metrics;
    /**
     * Display whose width and height bound the decode sample size in showImage.
     */
    private Display display;

    /**
     * Local-mode control bar; showTopBar and onSingleTapUp hide it as INVISIBLE rather than GONE,
     * and showTopBar only acts while it is not INVISIBLE.
     */
    private ViewGroup bottomBar; 
    /**
     * Remote-mode control bar, shown while the item plays on the TV.
     */
    private ViewGroup topBar;
    /**
     * Player for audio items; null until resetPlayer creates one and null again after
     * releasePlayer.
     */
    MediaPlayer audioPlayer;
    ImageView imageView;
    /**
     * Local video surface; releasePlayer detaches it from upperVideoFrame and resetPlayer puts it
     * back.
     */
    VideoView videoView;
    /**
     * Time bar whose max is the current item's duration in milliseconds, set by updateProgress on
     * each call.
     */
    SeekBar timeSeekBar;
    private TextView playTimeText;
    /**
     * Label showing the current position; updateProgress and onProgressChanged lay it out again so
     * it stays centred above the bar's thumb.
     */
    private TextView seekTimeText;
    private ViewGroup headerBar;
    /**
     * Bar shown together with the top bar while the view is in remote mode.
     */
    private ViewGroup connectingBar;
    /**
     * Button that moves the current item to the TV; hidden and disabled while remote, and shown
     * again by stopPlayer or after a failed switch.
     */
    private ImageButton playButton;
    /**
     * The top and bottom bars each hold their own volume bar and play/pause pair under the same
     * ids; the top set serves remote mode and the bottom set local mode.
     */
    private SeekBar topVolumeBar;
    private ImageButton topPlayIcon;
    private ImageButton topPauseIcon;
    private SeekBar bottomVolumeBar;
    private ImageButton bottomPlayIcon;
    private ImageButton bottomPauseIcon;

    /**
     * Per-type frames; playCurrent hides all five and then shows only the ones for the current
     * item's type.
     */
    private ViewGroup upperVideoFrame;
    private ViewGroup lowerVideoFrame; 
    private ViewGroup upperAudioFrame;
    private ViewGroup upperImageFrame;
    private ViewGroup lowerImageFrame;
    /**
     * Used for the local music stream volume in syncVolume and setMusicVolume.
     */
    AudioManager audioManager;
    /**
     * Position a long-press seek counts from; -1 while the seek has just started, 0 when idle.
     */
    long seekBasePosition = 0;
    /**
     * Index into items of the item on screen; back and skip wrap it at both ends of the list.
     */
    int currentIndex;
    /**
     * Duration of the current item in milliseconds; updateProgress treats 0 or less as 1.
     */
    int duration;
    /**
     * Target position of a long-press seek, applied when the click that follows the release
     * reaches onClick.
     */
    int seekPosition = 0;
    /**
     * Last position written with setControls true; remote mode falls back to it when the renderer
     * reports no relative time.
     */
    private int resumePosition = 0;
    /**
     * elapsedRealtime at the moment a long-press seek began; onClick sets it back to 0 when the
     * seek ends.
     */
    long seekStartTime;
    /**
     * Raw screen coordinates of the last ACTION_DOWN seen by onTouch, used to centre the share
     * panel.
     */
    private int touchX;
    private int touchY;
    /**
     * Seek offset state for long-press seeking; onClick clears it to 0 when the seek ends.
     */
    long lastSeekOffset;
    
    /**
     * What this view last told the renderer to do, set by startRemotePlayback, pauseRemote,
     * stopRemote and prepareRemoteMedia; onStopTrackingTouch picks its seek steps from it.
     */
    private PlayState playState = PlayState.STOP;
    /**
     * List being played, the displayed list from setPlaylist; its entries are cast to ContentItem
     * throughout.
     */
    ArrayList items;
    /**
     * The other list given to setPlaylist; prepareRemoteMedia only starts renderer playback while
     * it is non-null.
     */
    private ArrayList originalItems;
    /**
     * Notified when the back key is released and when stopAll runs.
     */
    private OnActionListener listener = null;
    /**
     * Speed strings for remote long-press seeking, parsed as integers in onLongClick;
     * setSeekOffsets stores a copy.
     */
    private ArrayList seekOffsets;
    /**
     * Time-bar progress at the start of a drag, restored when a remote seek fails.
     */
    private int progressAtTouch;
    /**
     * Message 1 on this handler is the progress tick; scheduleProgressUpdates posts and cancels
     * it.
     */
    Handler progressHandler = new ProgressUpdateHandler(this);
    /**
     * Receives message 1 for a forward and message 2 for a backward long-press seek, both posted
     * from onLongClick.
     */
    Handler seekHandler = new SeekHandler(this);
    /**
     * Decoded next image held while the old one slides out; showImage sets it only when
     * swipeDirection is 1 or 2.
     */
    Bitmap pendingBitmap;
    /**
     * True while the local flick panel from onLongPress is open; onTouch then forwards touches to
     * that panel.
     */
    private boolean flickEnabled;
    /**
     * Direction value kept by setSeekDirection; only 0, 1 and 2 are ever stored.
     */
    private int seekDirection = 0;
    /**
     * True from a long press on back or skip until the click that follows the release; onClick
     * uses it to finish the seek instead of acting as that button.
     */
    boolean longPressSeek = false;
    private GestureDetector gestureDetector;
    /**
     * Read and written only through the synchronized isRemoteActive and setRemoteActive.
     */
    private boolean remoteActive = false;
    int swipeDirection = 0;    // 0 = none, 1 = rightward fling, 2 = leftward fling
    /**
     * Selects the TV path over local playback; reset to false whenever a switch to the TV fails.
     */
    boolean isRemote = false;  
    /**
     * Daemon timer for the image slideshow; a non-null value means the slideshow is running, which
     * isPlayingNow and playCurrent rely on.
     */
    private Timer slideshowTimer = null;
    Handler uiHandler = new Handler();
    private Context context;
    /**
     * While true, updateRemoteVolume leaves the top volume bar alone.
     */
    boolean volumeLocked = false;
    private boolean errorShown = false;
    /**
     * Set when the video pause button pauses the TV, so the next video play resumes instead of
     * sending the item again.
     */
    private boolean remotePauseRequested = false;
    /**
     * Transport state seen at the previous remote poll; starting at STOPPED means the first poll
     * cannot count as reaching the end of a track.
     */
    private String lastTransportState = "STOPPED";
    
    /**
     * Full-screen share overlay added to the activity's content view; non-null only while it is
     * open.
     */
    private OperationFrameView sharePanel;
    /**
     * True while the share panel receives touches and its selection is pending.
     */
    private boolean sharing = false;
    private ImageButton shareButton;
    /**
     * Loader that sets the share button image from the current URI with "-t" appended.
     */
    private ButtonImageLoader thumbnailLoader;
    /**
     * Flick overlay added as a child by onLongPress and removed by onSwipe or hideFlickPanel.
     */
    private SwipeFrameView flickPanel;

    /**
     * Inflates the player layout into this view, looks up each control and wires them all to this
     * object. No MediaPlayer is created here, so resetPlayer must run before any audio can play.
     */
    public PlaybackView(Context context, AudioManager audioManager, DisplayMetrics metrics, Display display) {
        super(context);

        this.context = context;

        this.metrics = metrics;
        this.display = display;

        flickEnabled = false;
        // The detector only sees touches that onTouch feeds it, which excludes the share button
        // and touches taken by an open panel.
        gestureDetector = new GestureDetector(this.getContext(), this);

        this.audioManager = audioManager;

        this.shareButton = null;

        // Inflate the view.
        inflate(context, R.layout.dmsc_media_player, this);

        // Find the control views in the layout.
        this.bottomBar = (ViewGroup) findViewById(R.id.dmsc_play_bottom);
        this.topBar = (ViewGroup) findViewById(R.id.dmsc_play_top);
        this.imageView = (ImageView) findViewById(R.id.dmsc_image_player);
        this.videoView = (VideoView) findViewById(R.id.dmsc_video_player);
        this.timeSeekBar = (SeekBar) findViewById(R.id.seekbar_dmsc_time);
        this.playTimeText = (TextView) findViewById(R.id.text_play_time);
        this.seekTimeText = (TextView) findViewById(R.id.text_seek_time);
        this.headerBar = (ViewGroup) findViewById(R.id.dmsc_play_header);
        this.connectingBar = (ViewGroup) findViewById(R.id.dmsc_connecting);
        this.playButton = (ImageButton) findViewById(R.id.viera_play_button);

        // Find the volume seek bar in the layout.
        this.topVolumeBar = (SeekBar) topBar.findViewById(R.id.seekbar_dmsc_volume);
        // Find the play and pause buttons in the layout.
        this.topPlayIcon = (ImageButton) topBar.findViewById(R.id.btn_dmsc_play);
        this.topPauseIcon = (ImageButton) topBar.findViewById(R.id.btn_dmsc_pause);

        // Find the volume seek bar in the layout.
        this.bottomVolumeBar = (SeekBar) bottomBar.findViewById(R.id.seekbar_dmsc_volume);
        // Find the play and pause buttons in the layout.
        this.bottomPlayIcon = (ImageButton) bottomBar.findViewById(R.id.btn_dmsc_play);
        this.bottomPauseIcon = (ImageButton) bottomBar.findViewById(R.id.btn_dmsc_pause);

        this.upperVideoFrame = (ViewGroup) findViewById(R.id.dmsc_upper_frame_video);
        this.lowerVideoFrame = (ViewGroup) findViewById(R.id.dmsc_lower_frame_video);
        this.upperAudioFrame = (ViewGroup) findViewById(R.id.dmsc_upper_frame_audio);
        this.upperImageFrame = (ViewGroup) findViewById(R.id.dmsc_upper_frame_image);
        this.lowerImageFrame = (ViewGroup) findViewById(R.id.dmsc_lower_frame_image);

        this.timeSeekBar.setProgress(0);
        // isRemote is still false at this point, so this loads the local music volume into the
        // bottom bar.
        syncVolume();

        // Touches on the upper media frame go through onTouch, which feeds the gesture detector or
        // an open flick or share panel.
        findViewById(R.id.dmsc_upper_frame).setOnTouchListener(this);
        findViewById(R.id.btn_dmsc_done).setOnClickListener(this);
        // Set the onClick listener to the buttons.
        this.bottomPlayIcon.setOnClickListener(this);
        this.bottomPauseIcon.setOnClickListener(this);
        this.topPlayIcon.setOnClickListener(this);
        this.topPauseIcon.setOnClickListener(this);
        this.playButton.setOnClickListener(this);
        topBar.findViewById(R.id.btn_dmsc_back).setOnClickListener(this);
        topBar.findViewById(R.id.btn_dmsc_skip).setOnClickListener(this);
        bottomBar.findViewById(R.id.btn_dmsc_back).setOnClickListener(this);
        bottomBar.findViewById(R.id.btn_dmsc_skip).setOnClickListener(this);

        // Set the onLongClick listener to the buttons.
        topBar.findViewById(R.id.btn_dmsc_back).setOnLongClickListener(this);
        // Long clicks on back and skip start the continuous seek handled in onLongClick.
        topBar.findViewById(R.id.btn_dmsc_skip).setOnLongClickListener(this);
        bottomBar.findViewById(R.id.btn_dmsc_back).setOnLongClickListener(this);
        bottomBar.findViewById(R.id.btn_dmsc_skip).setOnLongClickListener(this);

        // Set the time seek bar listener to this.
        this.timeSeekBar.setOnSeekBarChangeListener(this);

        // Each bar gets its own VolumeSeekListener; syncVolume and updateRemoteVolume replace the
        // top one after setting its progress.
        this.bottomVolumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        this.topVolumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

        // The share button takes long clicks to open the share panel and touches so onTouch can
        // record where the press began.
        shareButton = (ImageButton) findViewById(R.id.btn_player_swipe_share);
        shareButton.setOnLongClickListener(this);
        shareButton.setOnTouchListener(this);
    }

    /**
     * Fills the given holder with the renderer's position info and returns the same object, so
     * callers can create and query it in one expression.
     */
    private static DmcPositionInfoRes sendPositionInfo(DmcPositionInfoRes dmcPositionInfoRes)
    {
        TvController.getInstance().fetchPositionInfo(dmcPositionInfoRes);
        return dmcPositionInfoRes;
    }
    
    /**
     * Writes the bitmap as a JPEG at quality 100 to Thumbnail.jpg and returns that path. The app's
     * files directory is used unless it is not writable, in which case the external pictures
     * directory is used when storage is mounted. Returns null when neither directory applies or
     * any exception occurs, and each call overwrites the same file.
     */
    private String saveThumbnail(Bitmap thumbnail)
    {
        String result = null;

        try
        {
            File outputDir = this.context.getFilesDir();
            if (!outputDir.canWrite())
            {
                if (MediaUtils.isExternalStorageMounted())
                {
                    outputDir =
                        this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    outputDir.mkdir();
                }
                else
                {
                    return result;
                }
            }
            FileOutputStream out = new FileOutputStream(outputDir.getPath() + "/Thumbnail.jpg");

            thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out);

            out.close();
            result = outputDir.getPath() + "/Thumbnail.jpg";
        } catch (Exception e){}
        
        return result;
    }    

    /**
     * Static forwarder that shows the given position, or reads it when it is negative.
     */
    static void updateProgress(PlaybackView view, int milliseconds)
    {
        // setControls is true, so the time bar and resumePosition move along with the labels.
        view.updateProgress(true, milliseconds);
    }

    /**
     * Package-level entry that shows an image with no request, so no slideshow timer is started.
     */
    static void showImage(PlaybackView view, String path)
    {
        view.showImage(path, null);
    }

    /**
     * Package-level access to the private tick scheduler.
     */
    static void scheduleProgressUpdates(PlaybackView view, boolean schedule)
    {
        view.scheduleProgressUpdates(schedule);
    }
    
    /**
     * Asks the renderer to play at the given speed string and records PLAYING; "1" is used for
     * normal play and seekOffsets entries for long-press seeking.
     */
    private void startRemotePlayback(String speed)
    {
        TvController.getInstance().play(speed);

        playState = PlayState.PLAYING;
    }

	/**
	 * Playback does not start here but in VideoPreparedListener once the video is ready. A
	 * NullPointerException returns before any listener is set; the other exceptions are swallowed
	 * and the listeners are still set.
	 */
	private void playVideo(final String path, BrowseSettings request)
	{
		// If the view is playing now, pause it.
		if (this.videoView.isPlaying())
		{
			this.videoView.pause();
		}

		// Reset the video view.
		this.videoView.resume();

		// Set the media title and detail.
		((TextView) findViewById(R.id.dmsc_play_media_name)).setText(((ContentItem) this.items
				.get(this.currentIndex)).getTitle());
		((TextView) findViewById(R.id.dmsc_play_media_detail)).setText(((ContentItem) this.items
				.get(this.currentIndex)).getPath());

		// Set the media background to black.
		((RelativeLayout) findViewById(R.id.dmsc_media_player)).setBackgroundColor(Color.BLACK);

		try
		{
			// Set the path to the video view.
			this.videoView.setVideoPath(path);
			// Set the media error listener.
			this.videoView.setOnErrorListener(this);
			// Request focus on the video view.
			this.videoView.requestFocus();
		} catch (IllegalArgumentException e)
		{
		} catch (IllegalStateException e)
		{
		} catch (NullPointerException e)
		{
			MediaUtils.showMessage(this.context, "Error Device");
			return;
		}

		// Set prepared listener that starts playback after the video is ready.
		this.videoView.setOnPreparedListener(new VideoPreparedListener(this, request));
		this.videoView.setOnCompletionListener(new VideoCompletionListener(this));
	}
    
    /**
     * Shows a position on the label and the remaining-time text and places the label over the bar;
     * only with setControls true does it also move the bar and store resumePosition. A negative
     * milliseconds value reads the position instead: from the local player for video or audio, or
     * in remote mode by polling the renderer, which also detects the end of a track.
     */
    private void updateProgress(boolean setControls, int milliseconds)
    {
        
        DmcPositionInfoRes dmcPositionInfoRes;
        String relTime;
        
        int currentProgress;
        int localDuration = this.duration;
        int position = this.resumePosition;

        // A duration of 0 or less becomes 1 so the division below never divides by zero.
        if (localDuration <= 0)
        {
            // Can't get the duration of the playback stream.
            localDuration = 1;
        }

        // A non-negative value is shown as given, as when the user drags the bar.
        if (milliseconds >= 0)
        {
            currentProgress = milliseconds;
        } else
        {
            // Get the current playback position.
            if (!this.isRemote)
            {
                // For an image item neither branch runs and position keeps the stored
                // resumePosition.
                if (((ContentItem) this.items
                    .get(this.currentIndex)).getType() == MediaType.VIDEO)
                {
                    position = this.videoView.getCurrentPosition();
                } else if (((ContentItem) this.items
                    .get(this.currentIndex)).getType() == MediaType.AUDIO)
                {
                    position = this.audioPlayer.getCurrentPosition();
                }
                currentProgress = position;
            }
            else
            {
                // Each remote poll makes three renderer queries: the relative time here, then the
                // transport state and the position info.
                relTime = getRelTime();
                
                DmcTransportInfoRes dmcTransportInfoRes = new DmcTransportInfoRes();
                TvController.getInstance().fetchTransportInfo(dmcTransportInfoRes);
                
                dmcPositionInfoRes = sendPositionInfo(new DmcPositionInfoRes());
                
                if (relTime != null)
                {
                    if (this.lastTransportState != null)
                    {
                        if (dmcTransportInfoRes.getCurrentTransportState() != null)
                        {
                            // The end of a track is taken to be a change from PLAYING at the last
                            // poll to STOPPED now, with the relative time equal to the track
                            // duration; the skip click then advances as if the user had pressed
                            // it.
                            if (this.lastTransportState.equals("PLAYING") && dmcTransportInfoRes.getCurrentTransportState().equals("STOPPED"))
                            {
                                if (relTime.equals(dmcPositionInfoRes.getTrackDuration()))
                                {
                                    // The renderer reached the end of the track; move to the next one.
                                    findViewById(R.id.btn_dmsc_skip).performClick();
                                }
                            }
                        }
                    }
                }
                // Saved on every poll, null included, so the next poll compares against this one.
                this.lastTransportState = dmcTransportInfoRes.getCurrentTransportState();                  

                if (relTime != null)
                {
                    currentProgress = MediaUtils.parseDurationMillis(relTime);
                } else
                {
                    // Without a relative time the stored resumePosition is shown.
                    currentProgress = position;
                }
            }
        }

        // Keeps the label and bar from passing the end: with a duration of 60000 and a reported
        // 61000, 60000 is used.
        if (currentProgress > localDuration)
        {
            // Over.
            currentProgress = localDuration;
        }
        
        // The two 500 ms terms cancel, so this equals duration minus progress: 60000 and 15000
        // give 45000.
        int remaining = (localDuration + 500) - (currentProgress + 500);
        
        // Display the remaining time.
        if (this.playTimeText != null)
        {
            this.playTimeText.setText(MediaUtils.formatDuration(remaining));
        }

        // Set up the time seek bar.
        this.timeSeekBar.setMax(localDuration);

        // Display the playback position time.
        if (this.seekTimeText != null)
        {
            // The position is shifted 500 ms forward before formatting, while the remaining time
            // above gets no such shift.
            this.seekTimeText.setText(MediaUtils.formatDuration(currentProgress + 500));
        }

        // Adjust the seek time text position on seek bar.
        int seekBarLeft = this.timeSeekBar.getLeft();
        int seekBarRight = this.timeSeekBar.getRight();
        // The label centre scales progress across the bar's pixel width: left 20, right 420,
        // progress 30000 of 120000 gives 400 * 30000 / 120000 + 20 = 120. The long product keeps
        // wide bars and long media from overflowing int, as 1000 px times 7200000 ms would.
        int labelCenter =
                (int) ((long) (seekBarRight - seekBarLeft) * currentProgress / localDuration) + seekBarLeft;
        // The label is shifted left by half its current width so its centre lands on that point.
        int textWidth = this.seekTimeText.getWidth();
        int left = labelCenter - (textWidth / 2);
        int top = this.seekTimeText.getTop();
        int bottom = this.seekTimeText.getBottom();
        // Adjust position.
        this.seekTimeText.layout(left, top, left + textWidth, bottom);

        // After set seconds to the media player, set seconds to the control.
        if (setControls)
        {
            // Setting the bar here calls onProgressChanged with fromUser false, which only moves
            // the label again.
            this.timeSeekBar.setProgress(currentProgress);
            this.resumePosition = currentProgress;
        }
    }
    
    /**
     * Shows the video surface and, in remote mode, overlays a MediaStore mini thumbnail looked up
     * with the item's timestamp as the media id; in local mode the overlay is hidden.
     */
    private void showVideoThumb(boolean remote, ContentItem item)
    {
        this.videoView.setVisibility(View.VISIBLE);
        
        ImageView videoThumbView = (ImageView) findViewById(R.id.dmsc_video_thumb);
        
        if (remote)
        {
            videoThumbView.setVisibility(View.VISIBLE);
            videoThumbView.setImageBitmap(
                MediaStore.Video.Thumbnails.getThumbnail(
                this.context.getContentResolver(),
                item.getTimestamp(),
                MediaStore.Video.Thumbnails.MINI_KIND,
                null));
        }
        else
        {
            videoThumbView.setVisibility(View.GONE);
        }
    }

	/**
	 * Audio is prepared synchronously here. An exception from setDataSource or prepare is
	 * reported through onError, and the listeners are set anyway.
	 */
	final void playAudio(String path, BrowseSettings request)
	{
		// If the player is playing now, pause it.
		if (this.audioPlayer.isPlaying())
		{
			this.audioPlayer.pause();
		}
		// The player is reset once more inside the try below, just before setDataSource.
		this.audioPlayer.reset();

		// Set the media title, artist and album.
		((TextView) findViewById(R.id.artist_text)).setText(((ContentItem) this.items.get(this.currentIndex)).getInfo());
		((TextView) findViewById(R.id.album_text)).setText(((ContentItem) this.items
				.get(this.currentIndex)).getExtra());
		((TextView) findViewById(R.id.title_text)).setText(((ContentItem) this.items
				.get(this.currentIndex)).getTitle());

		// Set the media background to audio image .
		((RelativeLayout) findViewById(R.id.dmsc_media_player))
		.setBackgroundResource(R.drawable.image_dmp_music_background);
		
	    // Reset the jacket image.
	    ImageView mediaImageLeft = (ImageView)findViewById(R.id.media_image_left);
	    ImageView mediaImageTop = (ImageView)findViewById(R.id.media_image_top);
	    // Both jacket views get the default image; updateLayoutVisibility decides by orientation
	    // which one is visible.
	    mediaImageLeft.setImageResource(R.drawable.image_dmp_jacket);
	    mediaImageTop.setImageResource(R.drawable.image_dmp_jacket);

		try
		{
			// Reset of the audio player.
			this.audioPlayer.reset();
			// Set the path to the audio player.
			this.audioPlayer.setDataSource(path);
			// Set the media error listener.
			this.audioPlayer.setOnErrorListener(this);
			// Prepare the audio player.
			this.audioPlayer.prepare();
		} catch (IllegalArgumentException e)
		{
			onError(this.audioPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException e)
		{
			onError(this.audioPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException e)
		{
			onError(this.audioPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}

		// Set prepared listener that starts playback after the audio is ready.
		this.audioPlayer.setOnPreparedListener(new AudioPreparedListener(this, request));
		this.audioPlayer.setOnCompletionListener(new AudioCompletionListener(this));
	}

    /**
     * Sets the local music stream volume with flags 0, so no system volume panel is shown.
     */
    static void setMusicVolume(PlaybackView view, int volume)
    {
        view.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Decodes the image file scaled down to fit the display and shows it, either at once or after
     * a slide-out animation chosen by swipeDirection. A slideshow timer starts only when a request
     * says playback is running.
     */
    final void showImage(String path, BrowseSettings request)
    {
        // Set the image title and detail.
        ((TextView) findViewById(R.id.dmsc_play_image_name)).setText(((ContentItem) this.items
                .get(this.currentIndex)).getTitle());
        ((TextView) findViewById(R.id.dmsc_play_image_detail)).setText(((ContentItem) this.items
                .get(this.currentIndex)).getPath());

        // Set the media background to black.
        ((RelativeLayout) findViewById(R.id.dmsc_media_player)).setBackgroundColor(Color.BLACK);

        // Read the image bounds first to pick a sample size that fits the display.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int width = this.display.getWidth();
        int height = this.display.getHeight();
        // The sample size is the larger of width/displayWidth + 1 and height/displayHeight + 1: a
        // 4000 x 3000 image on a 1080 x 1920 display gives max(3 + 1, 1 + 1) = 4. The + 1 keeps it
        // at least 1 for small images, and a zero display size drops that term to 0.
        int sampleSize = Math.max(width != 0 ? options.outWidth / width + 1 : 0,
                height != 0 ? options.outHeight / height + 1 : 0);
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // 0 means no fling, so the image is replaced without animation.
        if (swipeDirection == 0)
        {
            this.imageView.setImageBitmap(bitmap);
        }
        else if (swipeDirection == 1)
        {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_out);
            this.imageView.setAnimation(a);
            this.imageView.startAnimation(a);
            // The new bitmap waits in pendingBitmap while the old image slides out, and
            // SlideRightListener is given this view to reach it.
            this.pendingBitmap = bitmap;
            a.setAnimationListener(new SlideRightListener(this));
        }
        else if (swipeDirection == 2)
        {
            Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_left_out);
            this.imageView.setAnimation(a);
            this.imageView.startAnimation(a);
            this.pendingBitmap = bitmap;
            a.setAnimationListener(new SlideLeftListener(this));
        }

        // A null request, as passed on the back, skip and playNextItem paths, never starts the
        // timer here.
        if (request != null && request.isPlaying())
        {
            startSlideshowTimer();
        }
    }

    static void setTopPlayIconShown(PlaybackView view, boolean play)
    {
        view.setTopPlayIconShown(play);
    }
	
	// Hides the share button.
	public final void hideShareButton()
	{
		this.shareButton.setVisibility(View.GONE);
		this.shareButton.setImageResource(R.drawable.dmc_loading);
		((FrameLayout)findViewById(R.id.frame_player_swipe_share)).setVisibility(View.GONE);
	}
    
    /**
     * Shows exactly one of the bottom play and pause icons; other code reads bottomPlayIcon's
     * visibility to decide whether local playback should resume, with GONE meaning it was playing.
     */
    final void setBottomPlayIconShown(boolean play)
	{
		if (play)
		{
			this.bottomPlayIcon.setVisibility(View.VISIBLE);
			this.bottomPauseIcon.setVisibility(View.GONE);
		}
		else
		{
			this.bottomPlayIcon.setVisibility(View.GONE);
			this.bottomPauseIcon.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Package-level access to seekToPosition; returns whether the renderer accepted the seek.
     */
    static boolean seekRenderer(int timePassed)
    {
        return seekToPosition(timePassed);
    }
    
    /**
     * Top-bar counterpart of setBottomPlayIconShown; topPlayIcon being GONE is read elsewhere as
     * the TV playing.
     */
    private void setTopPlayIconShown(boolean play)
    {
        if (play)
        {
            this.topPlayIcon.setVisibility(View.VISIBLE);
            this.topPauseIcon.setVisibility(View.GONE);
        }
        else
        {
            this.topPlayIcon.setVisibility(View.GONE);
            this.topPauseIcon.setVisibility(View.VISIBLE);
        }        
    }
    
    /**
     * Sends stop to the renderer only in remote mode and only when override is set or the
     * remote-active flag is on; playState becomes STOP in every case, even in local mode.
     */
    private void stopRemote(boolean override)
    {
        if (isRemote && (override || isRemoteActive()))
        {
            TvController.getInstance().stopPlayback();
        }
        
        playState = PlayState.STOP;
    }
    

    /**
     * Seeks the renderer with unit REL_TIME to the given milliseconds formatted as
     * hours:minutes:seconds.
     */
    private static boolean seekToPosition(int timePassed)
    {
        boolean ret = false;
        
        String seekTime = formatTime(timePassed);

        if (seekTime != null)
        {
            ret = TvController.getInstance().seek("REL_TIME", seekTime);
        }
        
        return ret;
    }

    /**
     * Formats milliseconds as hours:minutes:seconds, padding minutes and seconds to two digits but
     * not hours: 3725000 gives 3725 s, hours 1, minutes 2, seconds 5, so "1:02:05". Sub-second
     * parts are dropped and 0 gives "0:00:00".
     */
    private static String formatTime(int timePassed)
    {
        final int total = timePassed / 1000;
        final int hours = total / 3600;
        final int mins = (total - hours * 3600) / 60;
        final int secs = total - hours * 3600 - mins * 60;

        String timeComponents = "";
        
        timeComponents += "" + hours;
        timeComponents += ":";
        
        if (mins > 9)
        {
            timeComponents += mins;
        } else
        {
            timeComponents += "0" + mins;
        }
        
        timeComponents += ":";
        
        if (secs > 9)
        {
            timeComponents += secs;
        } else
        {
            timeComponents += "0" + secs;
        }
        
        return timeComponents;
    }

    /**
     * Posts tick message 1 after 500 ms, or cancels it. Removing any pending tick first keeps
     * repeated calls from stacking a second one.
     */
    private void scheduleProgressUpdates(boolean schedule)
    {
        if (schedule)
        {
            progressHandler.removeMessages(1);
            progressHandler.sendEmptyMessageDelayed(1, 500L);
        }
        else
        {
            progressHandler.removeMessages(1);
        }
    }

    /**
     * Shows the share button only when the activity has a current URI, the remote-active flag is
     * off, the content is playable and isDmcBusy is true; otherwise it hides it. Audio gets a
     * fixed jacket image while other content loads its thumbnail asynchronously.
     */
    private void updateShareButton(boolean audio)
    {
        DmsDmcActivity activity = (DmsDmcActivity) this.context;
        if (activity.getCurrentUri() != null && !isRemoteActive() && activity.isPlayableContent()
                && activity.isDmcBusy())
        {
            if (audio)
            {
                this.shareButton.setImageResource(R.drawable.thumbnail_music_jacket_less);
            }
            else
            {
                this.thumbnailLoader = new ButtonImageLoader(this.shareButton,
                        ((DmsDmcActivity) this.context).getCurrentUri() + "-t");
                this.thumbnailLoader.execute(new Void[0]);
            }
            this.shareButton.setVisibility(View.VISIBLE);
            ((FrameLayout)findViewById(R.id.frame_player_swipe_share)).setVisibility(View.VISIBLE);
        }
        else
        {
            hideShareButton();
        }
    }

    /**
     * Advances after a video or audio item finishes, wrapping from the last item to the first:
     * with 3 items, index 2 becomes 0. A next item of another type goes through playCurrent to
     * rebuild the screen; one of the same type is loaded straight into the current player and, in
     * remote mode, sent to the renderer again, falling back to local mode if that fails. An image
     * item changes nothing here.
     */
    static void playNextItem(PlaybackView view)
    {
        MediaType type = ((ContentItem) view.items.get(view.currentIndex)).getType();
        if (type == MediaType.VIDEO || type == MediaType.AUDIO)
        {
            // Move to the next item after playback completed.
            if (view.currentIndex >= view.items.size() - 1)
            {
                view.currentIndex = 0;
            }
            else
            {
                view.currentIndex++;
            }

            if (type == MediaType.VIDEO)
            {
                if (((ContentItem) view.items.get(view.currentIndex)).getType() != MediaType.VIDEO)
                {
                    view.playCurrent(null);
                }
                else
                {
                    String uri = ((ContentItem) view.items.get(view.currentIndex)).getUri();
                    if (uri != null)
                    {
                        view.playVideo(uri, null);
                        if (view.isRemote && !view.prepareRemoteMedia())
                        {
                            view.isRemote = false;
                        }
                    }
                }
            }
            else if (((ContentItem) view.items.get(view.currentIndex)).getType() != MediaType.AUDIO)
            {
                view.playCurrent(null);
            }
            else
            {
                String uri = ((ContentItem) view.items.get(view.currentIndex)).getUri();
                if (uri != null)
                {
                    view.playAudio(uri, null);
                    if (view.isRemote && !view.prepareRemoteMedia())
                    {
                        view.isRemote = false;
                    }
                }
            }
            // Ticks are cancelled after either kind of switch.
            view.scheduleProgressUpdates(false);
        }
    }

    private int getOrientation()
    {
        return getResources().getConfiguration().orientation;
    }
    
    /**
     * Loads the current volume into the bar for the active mode and returns it. Remote mode reads
     * the renderer's Master channel onto a 0 to 100 top bar; local mode reads the music stream
     * onto a bottom bar whose max is that stream's maximum.
     */
    private int syncVolume()
    {        
        int ret = 0;
        if (this.isRemote)
        {
            this.topVolumeBar.setMax(100);
            ret = TvController.getInstance().getVolume("Master");
            // The listener is detached while setting progress so VolumeSeekListener does not see
            // the value read from the renderer.
            this.topVolumeBar.setOnSeekBarChangeListener(null);
            this.topVolumeBar.setProgress(ret);
            this.topVolumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));            
        }
        else
        {
            this.bottomVolumeBar.setMax(this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // Setting 0 first makes the next call a change even when the bar already holds the
            // current volume.
            this.bottomVolumeBar.setProgress(0);
            this.bottomVolumeBar.setProgress(this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            ret = this.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return ret;
    }    

    /**
     * Set back to 0 so the next showImage swaps the image without animation.
     */
    static void clearSwipeDirection(PlaybackView view)
    {
        view.swipeDirection = 0;
    }

    /**
     * Registers the current item with TvController for the renderer and, in remote mode, starts it
     * on the TV from position 0. A MediaStore micro thumbnail, found for video and image items by
     * the item's timestamp as id, is saved and passed along when available. Returns false after an
     * error dialog when registration yields "error" or an empty string; otherwise it returns true,
     * even when playback was not started.
     */
    final boolean prepareRemoteMedia()
    {
        boolean ret = true;
        
        ContentItem item;
        String origUri;
        String newUrl;
        MediaType mt;
        
        item = (ContentItem)items.get(currentIndex);
        if (item != null)
        {
            if (items != null)
            {
                origUri = item.getUri();
                long id = item.getTimestamp();
                Bitmap bm = null;
                mt = item.getType();
                switch (mt)
                {
                    case VIDEO:
                        bm = MediaStore.Video.Thumbnails.getThumbnail(this.getContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                        break;
                    case IMAGE:
                        bm = MediaStore.Images.Thumbnails.getThumbnail(this.getContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
                        break;
                    default:
                        break;
                }
                
                String thumb = null;
                if (bm != null)
                {
                    // A null path from saveThumbnail is passed on unchanged.
                    thumb = this.saveThumbnail(bm);
                    TvController.getInstance();
                    newUrl = TvController.addContents(origUri, thumb);
                }
                else
                {
                    TvController.getInstance();
                    newUrl = TvController.addContents(origUri, null);
                }

                if (!newUrl.equals("error") && !newUrl.equals(""))
                {
                    if (isRemote)
                    {
                        // Any current renderer playback is stopped first, forced even when the
                        // remote-active flag is off.
                        stopRemote(true);
                        
                        if (originalItems != null)
                        {
                            mt = item.getType();
                            
                            try
                            {
                                // Images skip the volume read and use 0, so only video and audio
                                // items can take the early return below.
                                int vol = (mt != MediaType.IMAGE) ? syncVolume() : 0;
                                if (vol < 0)
                                {
                                    // The volume could not be read; leave the playback state unchanged.
                                    return ret;
                                }

                                // Connect, set the transport URI, then play at speed 1; an
                                // exception in any step is swallowed and the state below is still
                                // set to PLAYING from position 0.
                                TvController.getInstance().connectRenderer();

                                TvController.getInstance().setAvTransportUri(newUrl, "");

                                TvController.getInstance().play("1");
                            } catch (Exception e)
                            {
                            }
                            resumePosition = 0;
                            playState = PlayState.PLAYING;
                        }
                    }
                }
                else
                {
                    this.showErrorDialog();
                    if (isRemote)
                    {
                        // Not forced, so stop is sent only when the remote-active flag is on.
                        stopRemote(false);
                    }
                    ret = false;
                }                
            }
            else // items == null
            {
                this.showErrorDialog();
                ret = false;
            }
        }
        else    // item == null
        {
            this.showErrorDialog();
            ret = false;
        }
        return ret;
    }


    /**
     * Pauses the renderer and records PAUSE in playState.
     */
    private void pauseRemote()
    {
        TvController.getInstance().pausePlayback();
        playState = PlayState.PAUSE;
    }

    /**
     * Cancels any running slideshow and starts a daemon timer whose SlideshowTimerTask first runs
     * after 15 s and then every 15 s; as a daemon it does not keep the process alive.
     */
    private void startSlideshowTimer()
    {
        if (slideshowTimer != null)
        {
            slideshowTimer.cancel();
            slideshowTimer = null;
        }
        
        slideshowTimer = new Timer(true);
        slideshowTimer.schedule(
            new SlideshowTimerTask(this),
            SLIDESHOW_TIMER_INTERVAL,
            SLIDESHOW_TIMER_INTERVAL);
    }
    
    /**
     * Control state right after switching to the TV: the TV button is hidden, the pause icon
     * shown, the time zeroed, and progress updates scheduled.
     */
    private void resetControls()
    {
        this.playButton.setEnabled(false);
        this.playButton.setVisibility(View.INVISIBLE);
        setTopPlayIconShown(false);
        showTopBar();
        sendPositionInfo(new DmcPositionInfoRes());
        this.seekTimeText.setText(formatTime(0));
        this.timeSeekBar.setProgress(0);
        scheduleProgressUpdates(true);
    }

    static void setLocalMode(PlaybackView view)
    {
        view.isRemote = false;
    }
    
    /**
     * Swaps the bottom bar for the top and connecting bars with slide animations. It acts only
     * while the bottom bar is not INVISIBLE, so when a tap has already hidden the bottom bar the
     * top bar is not shown here.
     */
    private void showTopBar()
    {
        Animation a;
        
        if (this.bottomBar.getVisibility() != View.INVISIBLE)
        {
            a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_out);
            this.bottomBar.startAnimation(a);
            this.bottomBar.setVisibility(View.INVISIBLE);
            a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_in);
            this.topBar.setAnimation(a);
            this.topBar.setVisibility(View.VISIBLE);
            this.connectingBar.setVisibility(View.VISIBLE);
        }
        
    }
    
    /**
     * Reverse of showTopBar, used when a switch to the TV fails: the bottom bar slides in and the
     * top and connecting bars become GONE, with no visibility precondition.
     */
    private void showBottomBar()
    {
        Animation a;        
    
        if (this.bottomBar != null)
        {
            a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
            this.bottomBar.startAnimation(a);
            this.bottomBar.setVisibility(View.VISIBLE);
        }
        if (this.topBar != null)
        {
            a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
            this.topBar.setAnimation(a);
            this.topBar.setVisibility(View.GONE);
            this.connectingBar.setVisibility(View.GONE);
        }
    }    
    
    /**
     * Returns the relative time string from a fresh position query; it may be null, which
     * updateProgress handles by falling back to resumePosition.
     */
    static String getRelTime()
    {
        String ret = null;
        DmcPositionInfoRes dmcPositionInfoRes = sendPositionInfo(new DmcPositionInfoRes());
        
        if (dmcPositionInfoRes != null)
        {
            ret = dmcPositionInfoRes.getRelTime();
        }
        
        return ret;
    }
    
    /**
     * Shows a modal dialog whose message and button text come from RegionConfig; the button has no
     * listener, so pressing it only dismisses the dialog.
     */
    private void showErrorDialog()
    {
        AlertDialog.Builder alertBuilder;
        AlertDialog alert;

        alertBuilder = new AlertDialog.Builder(this.getContext());
        RegionConfig.getInstance();
        alertBuilder.setMessage(RegionConfig.getLocationName(this.context, 31));
        RegionConfig.getInstance();
        alertBuilder.setPositiveButton(RegionConfig.getLocationName(this.context, 50), null);
        alert = alertBuilder.create();
        alert.show();
    }

	/**
	 * Synchronized with setRemoteActive so a flag written on another thread is seen here.
	 */
	private synchronized boolean isRemoteActive()
	{
		return remoteActive;
	}
    
    /**
     * Prepares the view for a new session: puts videoView back into upperVideoFrame if
     * releasePlayer took it out, replaces audioPlayer with a new MediaPlayer and closes any open
     * share panel. It must run before audio playback, because the constructor creates no
     * MediaPlayer.
     */
    public final void resetPlayer()
    {
        if (upperVideoFrame.findViewById(videoView.getId()) == null)
        {
            upperVideoFrame.addView(videoView);
        }
        
        if (audioPlayer != null)
        {
            // The old player is released before being replaced so its native resources are freed.
            audioPlayer.release();
            audioPlayer = null;
        }
        
        sharing = false;

        if (sharePanel != null)
        {
            sharePanel.setVisibility(View.GONE);
            ((ViewGroup)((Activity) this.context).findViewById(android.R.id.content)).removeView(sharePanel);
            sharePanel = null;
        }
        
        audioPlayer = new MediaPlayer();
    }

    /**
     * Handles the flick panel's result: the panel is always removed, and selection 1 sends the
     * current item to the TV. Local playback is stopped or paused by type and the slideshow
     * cancelled before prepareRemoteMedia runs; on success the top bar replaces the bottom bar, on
     * failure local mode is restored. Other selections only close the panel.
     */
    @Override
    public final void onSwipe(int selection)
    {
        flickEnabled = false;
        flickPanel.setVisibility(View.GONE);
        removeView(flickPanel);
        flickPanel = null;

        switch (selection)
        {
            case 1:
                headerBar.setVisibility(View.VISIBLE);
                this.topBar.setVisibility(View.VISIBLE);
                if (this.slideshowTimer != null)
                {
                    this.slideshowTimer.cancel();
                    this.slideshowTimer = null;
                }
                ContentItem c = ((ContentItem)items.get(this.currentIndex));
                boolean success = true;
                switch (c.getType())
                {
                    case IMAGE:
                        this.isRemote = true;
                        success = prepareRemoteMedia();
                        break;
                    case VIDEO:
                        videoView.stopPlayback();
                        this.isRemote = true;
                        success = prepareRemoteMedia();
                        ContentItem item = (ContentItem)items.get(this.currentIndex);
                        this.showVideoThumb(this.isRemote, item);
                        break;
                    case AUDIO:
                        // Audio is paused, keeping its position, whereas video above is stopped.
                        audioPlayer.pause();
                        this.isRemote = true;
                        success = prepareRemoteMedia();                          
                        break;
                    default:
                        break;
                }
                if (success)
                {
                    showTopBar();
                    playButton.setEnabled(false);
                    playButton.setVisibility(View.INVISIBLE);
                }
                else
                {
                    this.isRemote = false;
                }
            // Case 1 runs on into here, which adds nothing.
            default:
                break;
        }
    }
    
    
    /**
     * Sets the starting index into displayedList and keeps both lists; the index is not checked,
     * so it must be valid for displayedList before playCurrent runs.
     */
    public final void setPlaylist(int index, ArrayList itemList, ArrayList displayedList)
    {
        currentIndex = index;
        originalItems = itemList;
        items = displayedList;
    }

    /**
     * Main entry for showing items[currentIndex]: refreshes the share button, in remote mode sends
     * the item to the TV and stops any local playback, then lays out the frames, icons and bars
     * for the item type and starts it locally. If the TV step fails it falls back to local mode
     * for this item and later ones.
     */
    public final void playCurrent(BrowseSettings request)
    {
        updateShareButton(((DmsDmcActivity) this.context).isAudioContent());

        boolean success = true;
        if (isRemote)
        {
            // A request that is not playing skips the send to the TV, and success stays true.
            if (request == null || request.isPlaying())
            {
                success = prepareRemoteMedia();
            }
            
            if (success)
            {
                if (this.videoView.isPlaying())
                {
                    this.videoView.stopPlayback();
                }
                
                if (this.slideshowTimer != null)
                {
                    this.slideshowTimer.cancel();
                    this.slideshowTimer = null;
                }
                
                if (audioPlayer.isPlaying())
                {
                    audioPlayer.stop();
                }
            } else
            {
                this.isRemote = false;
            }            
        }
            
        // Any tick left from the previous item is cancelled before the new item starts.
        scheduleProgressUpdates(false);
        
        ContentItem item = (ContentItem) items.get(this.currentIndex);
        
        // Each new item may show its own error dialog.
        errorShown = false;
        
        if (this.isRemote)
        {
            this.playButton.setEnabled(false);
            this.playButton.setVisibility(View.INVISIBLE);
        }

        this.upperVideoFrame.setVisibility(View.GONE);
        this.lowerVideoFrame.setVisibility(View.GONE);
        this.upperAudioFrame.setVisibility(View.GONE);
        this.upperImageFrame.setVisibility(View.GONE);
        this.lowerImageFrame.setVisibility(View.GONE);
        
        final ViewGroup topBar;
        final ViewGroup bottomBar;
        

        // Images have no volume bars and no time bar.
        if (item.getType() != MediaType.IMAGE)
        {
            topBar = (ViewGroup) findViewById(R.id.dmsc_play_top);
            bottomBar = (ViewGroup)findViewById(R.id.dmsc_play_bottom);
            
            topBar.findViewById(R.id.seekbar_dmsc_volume).setVisibility(View.VISIBLE);
            bottomBar.findViewById(R.id.seekbar_dmsc_volume).setVisibility(View.VISIBLE);
            this.findViewById(R.id.dmsc_seekbar_viera).setVisibility(View.VISIBLE);
        } else
        {
            topBar = (ViewGroup) findViewById(R.id.dmsc_play_top);
            bottomBar = (ViewGroup)findViewById(R.id.dmsc_play_bottom);
            
            topBar.findViewById(R.id.seekbar_dmsc_volume).setVisibility(View.GONE);
            bottomBar.findViewById(R.id.seekbar_dmsc_volume).setVisibility(View.GONE);
            this.findViewById(R.id.dmsc_seekbar_viera).setVisibility(View.GONE);
        }

        // The type of selected item is image.
        if (item.getType() == MediaType.IMAGE)
        {
            // Set visible the image frame view.
            this.lowerImageFrame.setVisibility(View.VISIBLE);

            this.upperImageFrame.setVisibility(View.VISIBLE);
            
            showImage(item.getUri(), request);
        }
        // The type of selected item is video.
        else if (item.getType() == MediaType.VIDEO)
        {
            // Set visible the video frame view.
            this.upperVideoFrame.setVisibility(View.VISIBLE);
            this.lowerVideoFrame.setVisibility(View.VISIBLE);
            
            // A new item drops any pending long-press seek, so the next click acts as a normal
            // button.
            longPressSeek = false;
            
            playVideo(item.getUri(), request);

            this.showVideoThumb(isRemote, item);
        }
        // The type of selected item is audio.
        else if (item.getType() == MediaType.AUDIO)
        {
            // Set visible the audio frame view.
            this.upperAudioFrame.setVisibility(View.VISIBLE);

            longPressSeek = false;
            scheduleProgressUpdates(false);

            // Set play audio.
            playAudio(item.getUri(), request);
        }

        // A slideshow timer still running shows the pause icon; playCurrent itself starts one only
        // through showImage when the request is playing.
        if (item.getType() == MediaType.IMAGE)
        {
            // A running slideshow timer shows the pause icon.
            if (slideshowTimer != null)
            {
                setBottomPlayIconShown(false);
                setTopPlayIconShown(false);
            }
            else
            {
                setBottomPlayIconShown(true);
                setTopPlayIconShown(true);
            }
        }
        else if ((item.getType() == MediaType.VIDEO)||(item.getType() == MediaType.AUDIO))
        {
            // Local video and audio start in their prepared listeners, so the pause icon is shown;
            // remote mode shows the play icon.
            if (!this.isRemote)
            {
                setBottomPlayIconShown(false);
                setTopPlayIconShown(false);
            }
            else
            {
                setBottomPlayIconShown(true);
                setTopPlayIconShown(true);
            }
        }
        
        this.headerBar.setVisibility(View.VISIBLE);
        // Remote mode shows the top and connecting bars, while local mode shows the bottom bar and
        // makes the connecting bar INVISIBLE.
        if (isRemote)
        {
            this.connectingBar.setVisibility(View.VISIBLE);
            this.bottomBar.setVisibility(View.GONE);
            this.topBar.setVisibility(View.VISIBLE);
        } else
        {
           this.connectingBar.setVisibility(View.INVISIBLE);
           this.bottomBar.setVisibility(View.VISIBLE);
           this.topBar.setVisibility(View.GONE);            
        }
        updateLayoutVisibility();
    }

    public final void setListener(OnActionListener newListener)
    {
        this.listener = newListener;
    }

    /**
     * Copies the list, so later changes to the caller's list do not affect seeking; a null
     * argument throws from the ArrayList constructor.
     */
    public final void setSeekOffsets(ArrayList offsets)
    {
        seekOffsets = null;
        seekOffsets = new ArrayList(offsets);
    }

    public final void setRemote(boolean remote)
    {
        this.isRemote = remote;
    }

    /**
     * Stops everything, releases the audio player and detaches videoView from its frame, leaving
     * audioPlayer null until resetPlayer runs. The prepared listener is cleared so a prepare that
     * completes later has nothing to start.
     */
    public final void releasePlayer()
    {
        stopPlayer();

        if (audioPlayer != null)
        {
            audioPlayer.release();
            audioPlayer = null;
        }

        if (videoView != null)
        {
            videoView.setOnPreparedListener(null);
            if (upperVideoFrame.findViewById(videoView.getId()) != null)
            {
                upperVideoFrame.removeView(videoView);
            }
        }

        // The next video play after a release sends the item to the TV again instead of resuming.
        remotePauseRequested = false;
    }

    /**
     * Mirrors a volume reported from outside onto the top bar unless volumeLocked is set; the
     * listener is detached meanwhile so VolumeSeekListener does not see the change.
     */
    public final void updateRemoteVolume(int volume)
    {
        if (this.topVolumeBar != null && !volumeLocked)
        {
            this.topVolumeBar.setOnSeekBarChangeListener(null);
            this.topVolumeBar.setProgress(volume);
            this.topVolumeBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));
        }
    }

    /**
     * Shows the share button with a slide-down animation, without the checks that
     * updateShareButton makes.
     */
    public final void showShareButton(boolean audio)
    {
        Animation a = AnimationUtils.loadAnimation((Activity) this.context, R.anim.swipe_share_slide_down_in);
        if (audio)
        {
            this.shareButton.setImageResource(R.drawable.thumbnail_music_jacket_less);
        }
        else
        {
            this.thumbnailLoader = new ButtonImageLoader(this.shareButton,
                    ((DmsDmcActivity) this.context).getCurrentUri() + "-t");
            this.thumbnailLoader.execute(new Void[0]);
        }
        ((FrameLayout)findViewById(R.id.frame_player_swipe_share)).setAnimation(a);
        this.shareButton.setVisibility(View.VISIBLE);
        ((FrameLayout)findViewById(R.id.frame_player_swipe_share)).setVisibility(View.VISIBLE);
    }
    
    /**
     * Closes the flick panel if one is open; with none open it only clears flickEnabled.
     */
    public final void hideFlickPanel()
    {
        flickEnabled = false;
        if (flickPanel != null)
        {
            flickPanel.setVisibility(View.GONE);
            removeView(flickPanel);
            flickPanel = null;
        }
    }  
    
    /**
     * Stores 0, 1 or 2 and ignores other values; the guard lets 2 replace 0 or 1 and otherwise
     * keeps the current value.
     */
    public final void setSeekDirection(int direction)
    {
        switch (direction)
        {
            case 0:
                seekDirection = 0;
                break;
            case 1:
                seekDirection = 1;                
                break;
            case 2:
                if (seekDirection != 0 && seekDirection != 1)
                {
                    break;
                }
                seekDirection = 2;
                break;
            default:
                break;
        }
    }

    public final synchronized void setRemoteActive(boolean active)
    {
        this.remoteActive = active;
    }

    /**
     * Reports a failed share download through MediaUtils.showMessage with no text.
     */
    @Override
    public final void onDownloadFailed()
    {
        MediaUtils.showMessage(this.context, null);
    }

    /**
     * The back key is consumed on release: playback stops and the listener is notified. The key
     * press and all other keys go to the normal dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            stopPlayer();
            if (this.listener != null)
            {
                this.listener.onAction();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Receives the share panel's result. Selection 4 while sharing downloads the current content
     * only when the panel's tag still matches the current URI; a mismatch or a failed start shows
     * a message, and the bottom pause button is then clicked through onClick. Any selection closes
     * the panel and re-evaluates the share button.
     */
    @Override
    public final void onSelected(int selection)
    {
        switch (selection)
        {
            case 4:
                if (sharing)
                {
                    DmcState target = ((DmsDmcActivity) this.context).getDmcState();
                    // The || short-circuits, so no download starts when the tag differs from the
                    // current URI.
                    if (!sharePanel.getTag().equals(((DmsDmcActivity) this.context).getCurrentUri())
                            || !MediaUtils.downloadFile(this.context,
                                    ((DmsDmcActivity) this.context).getCurrentUri(),
                                    target.getTitle(), target.getMimeType(), this))
                    {
                        MediaUtils.showMessage(this.context, null);
                    }
                    this.bottomPauseIcon.performClick();
                }
                break;
            default:
                break;
        }

        if (sharePanel != null)
        {
            sharePanel.setVisibility(View.GONE);
            ((ViewGroup)((Activity) this.context).findViewById(android.R.id.content)).removeView(sharePanel);
            sharePanel = null;
        }
        sharing = false;
        updateShareButton(((DmsDmcActivity) this.context).isAudioContent());
    }

    public final boolean isRemote()
    {
        return isRemote;
    }

    public final void replayCurrent()
    {
        playCurrent(null);
    }
    
    /**
     * Shows frames and spacers for the orientation: landscape uses only the upper frame, while
     * portrait shows both frames, the spacers and the header, plus the bottom bar in local mode.
     * For an audio item it then picks the jacket view, left in landscape and top in portrait, and
     * shows the spacers again in landscape.
     */
    public final void updateLayoutVisibility()
    {
        if (this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
        {
            findViewById(R.id.dmsc_upper_frame).setVisibility(View.VISIBLE);
            findViewById(R.id.dmsc_lower_frame).setVisibility(View.GONE);

            findViewById(R.id.spacer_top).setVisibility(View.GONE);
            findViewById(R.id.spacer_bottom).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.dmsc_upper_frame).setVisibility(View.VISIBLE);
            findViewById(R.id.dmsc_lower_frame).setVisibility(View.VISIBLE);

            findViewById(R.id.spacer_top).setVisibility(View.VISIBLE);
            findViewById(R.id.spacer_bottom).setVisibility(View.VISIBLE);
            findViewById(R.id.dmsc_play_header).setVisibility(View.VISIBLE);
            if (!this.isRemote)
            {
                findViewById(R.id.dmsc_play_bottom).setVisibility(View.VISIBLE);
            }
        }
        
        // Place the audio jacket image depending on the orientation.
        if( this.items != null && (this.currentIndex >= 0 && this.currentIndex < this.items.size()) ) 
        {
            ContentItem ci = (ContentItem)this.items.get(this.currentIndex);
            if( ci.getType() == MediaType.AUDIO ) 
            {
                if( this.getOrientation() == Configuration.ORIENTATION_LANDSCAPE )
                {
                    findViewById( R.id.spacer_top ).setVisibility(View.VISIBLE);
                    findViewById( R.id.spacer_bottom ).setVisibility(View.VISIBLE);
                	findViewById( R.id.media_image_top ).setVisibility(View.GONE);
                	findViewById( R.id.media_image_left ).setVisibility(View.VISIBLE);
                }
                else
                {
                	findViewById( R.id.media_image_top ).setVisibility(View.VISIBLE);
                	findViewById( R.id.media_image_left ).setVisibility(View.GONE);
                }
            }
        }
        
        this.requestLayout();
    }    

    /**
     * Ends the session from the done button: clears the saved position, stops playback through
     * stopPlayer and notifies the listener.
     */
    public final void stopAll()
    {
        resumePosition = 0;
        
        scheduleProgressUpdates(false);
        stopPlayer();
        
        // Return to browse mode.
        if (this.listener != null)
        {
            this.listener.onAction();
        }
        
        if (this.slideshowTimer != null)
        {
            this.slideshowTimer.cancel();
            this.slideshowTimer = null;
        }
    }
    
	/**
	 * Stops local video and audio, clears the image and the slideshow, cancels ticks and any
	 * pending long-press seek, and shows the TV button again. The renderer is told to stop only if
	 * the remote-active flag is on, and isRemote is left unchanged.
	 */
	public final void stopPlayer()
	{
		// If the view is playing now, stop it.
		if (this.videoView.isPlaying())
		{
			this.videoView.stopPlayback();
		}
		this.imageView.setImageBitmap(null);
		if (this.slideshowTimer != null)
		{
			this.slideshowTimer.cancel();
			this.slideshowTimer = null;
		}

		if (this.audioPlayer != null)
		{
			// If the view is playing now, stop it.
			if (this.audioPlayer.isPlaying())
			{
				this.audioPlayer.stop();
			}
		}

		
		scheduleProgressUpdates(false);
		
        longPressSeek = false;
        
		this.playButton.setEnabled(true);
		this.playButton.setVisibility(View.VISIBLE);

        stopRemote(false);
	}
	
	/**
	 * Returns the current item, or null when there is no list or the index is out of range.
	 */
	public final ContentItem getCurrentItem()
	{
	    ContentItem ret = null;

	    if (this.items != null)    {

	        if ((this.currentIndex >= 0) && (this.currentIndex < this.items.size()))
	        {
	            ret = (ContentItem)this.items.get(this.currentIndex);
	        }
	    }
	    
	    return ret;
	}
	
	/**
	 * A running slideshow counts as playing, like video or audio.
	 */
	public final boolean isPlayingNow()
	{
		boolean ret = false;

		if ((this.videoView != null) && (this.videoView.isPlaying()))
		{
			ret = true;
		}
		else if (this.slideshowTimer != null)
		{
		    // The slideshow is running.
		    ret = true;
		}
		else if (this.audioPlayer != null && this.audioPlayer.isPlaying())      
		{
			ret = true;
		}
		
		return ret;
	}
	
	
	/**
	 * Local playback position in milliseconds; -1 for images, when there is no list or player, or
	 * when the index is out of range. Renderer positions are not read here.
	 */
	public final int getPlaybackPosition(){

	    int ret = -1;

	    if (this.items != null)    {

	        if ((this.currentIndex >= 0) && (this.currentIndex < this.items.size()))
	        {
	             ContentItem c = ((ContentItem)this.items.get(this.currentIndex));
	             if (c.getType() == MediaType.VIDEO && this.videoView != null)
	             {
	                 ret = this.videoView.getCurrentPosition();
	             }
	             else if (c.getType() == MediaType.AUDIO && this.audioPlayer != null)
	             {
	            	 ret = this.audioPlayer.getCurrentPosition();
	             }
	        }
	    }

	    return ret;
	}

	/**
	 * Lets a later error on the same item show its dialog again.
	 */
	public final void clearErrorShown(){
	    errorShown = false;
	}
    
    //
    // MediaPlayer.OnErrorListener interface methods
    //
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) 
    {
        // An audio error also stops the video view.
        if (this.videoView != null)
        {
            this.videoView.stopPlayback();
        }

        // errorShown limits the dialog to one per item; playCurrent and clearErrorShown reset it.
        // No dialog is shown in remote mode.
        if (!errorShown)
        {
            if (!isRemote)
            {
                showErrorDialog();
            }
            errorShown = true;
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }

    //
    // GestureDetector.OnGestureListener interface methods
    //
    @Override
    public final boolean onDown(MotionEvent e)
    {
        // Returning false leaves the down event unclaimed; the detector still reports taps, flings
        // and long presses from the events onTouch feeds it.
        return false;
    }

    /**
     * In landscape local mode a tap toggles the header between VISIBLE and GONE and the bottom bar
     * between VISIBLE and INVISIBLE, with slide animations. Portrait or remote mode leaves the
     * bars alone and returns false.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent e)
    {
        Animation a;

        if (this.getOrientation() == Configuration.ORIENTATION_PORTRAIT || isRemote)
        {
            return false;
        }

        // Toggle the header control view.
        if (this.headerBar != null)
        {
            int visibility = headerBar.getVisibility();
            
            if (visibility == View.VISIBLE)
            {
                a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_out);
                this.headerBar.startAnimation(a);
                this.headerBar.setVisibility(View.GONE);
            }
            else if (visibility == View.GONE)
            {
                a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_in);
                this.headerBar.startAnimation(a);
                this.headerBar.setVisibility(View.VISIBLE);
            }
        }
        if (this.bottomBar != null)
        {
            int visibility = this.bottomBar.getVisibility();

            if (visibility == View.VISIBLE)
            {
                a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_out);
                this.bottomBar.startAnimation(a);
                this.bottomBar.setVisibility(View.INVISIBLE);
            }
            else if (visibility == View.INVISIBLE)
            {
                a = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
                this.bottomBar.startAnimation(a);
                this.bottomBar.setVisibility(View.VISIBLE);
            }
        }

        return true;
    }

    @Override
    public final void onShowPress(MotionEvent e)
    {
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        return false;
    }

    /**
     * In local mode, opens a SwipeFrameView centred on the press with a thumbnail of the current
     * item; a swipe to selection 1 reaches onSwipe and moves the item to the TV. In remote mode it
     * only clears flickEnabled.
     */
    @Override
    public final void onLongPress(MotionEvent e)
    {
        Bitmap b;
        Bitmap followIcon;
        
        if (isRemote)
        {
            flickEnabled = false;
        }
        else
        {
            flickEnabled = true;
            
            // View-relative coordinates, unlike the raw ones onTouch stores for the share panel.
            int fXPos = (int)e.getX();
            int fYPos = (int)e.getY();
            
            flickPanel = new SwipeFrameView(this.getContext(), metrics);
            flickPanel.setOnSwipeListener(this);
            
            ContentItem item = (ContentItem) items.get(currentIndex);
            if (item.getType() ==  MediaType.AUDIO)
            {
                b = BitmapFactory.decodeResource(getResources(), R.drawable.thumbnail_music_jacket_less);
            } else
            if (item.getType() ==  MediaType.IMAGE)
            {
                long id = item.getTimestamp();
                b = MediaStore.Images.Thumbnails.getThumbnail(this.getContext().getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                if (b != null)
                {
                    // Thumbnails larger than 200 x 150 in either dimension are scaled to exactly
                    // 200 x 150 without keeping the aspect ratio: 320 x 240 and 400 x 100 both
                    // become 200 x 150.
                    if (b.getHeight() > 150 || b.getWidth() > 200)
                    {
                        b = Bitmap.createScaledBitmap(b, 200 , 150, false);
                    }
                } else {
                    // Items with no MediaStore thumbnail get the no-image drawable.
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.dmc_noimage);
                }
            } else
            {
                long id = item.getTimestamp();
                b = MediaStore.Video.Thumbnails.getThumbnail(this.getContext().getContentResolver(), id, MediaStore.Video.Thumbnails.MINI_KIND, null);
                if (b != null)
                {
                    if (b.getHeight() > 150 || b.getWidth() > 200)
                    {
                        b = Bitmap.createScaledBitmap(b, 200 , 150, false);
                    }
                } else {
                    b = BitmapFactory.decodeResource(getResources(), R.drawable.dmc_noimage);
                }
            }
            flickPanel.setCenterBitmap(b);
            
            // The same icon is decoded twice, giving separate bitmaps for the two top slots.
            b = BitmapFactory.decodeResource(getResources(), R.drawable.image_flick_panel_icon);
            followIcon = BitmapFactory.decodeResource(getResources(), R.drawable.image_flick_panel_icon);
            flickPanel.setTopBitmaps(b, followIcon);
            
            flickPanel.setCenter(fXPos, fYPos);
            
            // Added as a full-size child of this view, so it covers the player until removed.
            addView(flickPanel, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));            
        }
    }
    
    /**
     * A mostly horizontal fling steps through the list by clicking the top bar's buttons: leftward
     * sets swipeDirection 2 and clicks back, rightward sets 1 and clicks skip, and showImage reads
     * the direction to pick its slide animation. Vertical flings and zero horizontal speed do
     * nothing, and false is returned in every case.
     */
    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        if(Math.abs(velocityX) > Math.abs(velocityY))
        {
            if(velocityX < 0)
            { 
                swipeDirection = 2;
                // Found through the activity inside the top bar; the click goes through onClick
                // like a user press, so it also ends a long-press seek if one is flagged.
                final ImageButton btn = (ImageButton)((RelativeLayout)((Activity)this.context).findViewById(R.id.dmsc_play_top)).findViewById(R.id.btn_dmsc_back);
                btn.performClick();
            }
            else if(velocityX > 0)
            {
                swipeDirection = 1;
                final ImageButton btn = (ImageButton)((RelativeLayout)((Activity)this.context).findViewById(R.id.dmsc_play_top)).findViewById(R.id.btn_dmsc_skip);
                btn.performClick(); 
            }
        }
        return false;
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);

        // Raised on every layout so the frame, connecting bar, control bars and header draw above
        // the media views; the header, raised last, ends up on top.
        findViewById(R.id.dmsc_frame).bringToFront();
        findViewById(R.id.dmsc_connecting).bringToFront();
        findViewById(R.id.dmsc_play_bottom).bringToFront();
        findViewById(R.id.dmsc_play_top).bringToFront();
        findViewById(R.id.dmsc_play_header).bringToFront();
    }

    //
    // OnClickListener for all button callbacks
    //
    @Override
    public final void onClick(View v)
    {
        // A click that follows a long press on back or skip ends the continuous seek instead of
        // acting as that button. Remote mode reads the renderer's position, shows it and resumes
        // at speed 1 or pauses; local mode seeks to seekPosition and restarts the player only if
        // it had been playing. Ticks resume only when playback continues, and the seek fields are
        // reset.
        if (longPressSeek)
        {
            int pausedAfterSeek = 0;
            this.longPressSeek = false;
            
            if (this.isRemote)
            {
                seekPosition = MediaUtils.parseDurationMillis(getRelTime());
                
                this.updateProgress(true, this.seekPosition);
                
                // topPlayIcon GONE means the pause icon was up, so the TV was playing before the
                // long press.
                if (this.topPlayIcon.getVisibility() == View.GONE)
                {
                    this.startRemotePlayback("1");
                } else
                {
                    pauseRemote();
                    // pausedAfterSeek = 1 means playback stays paused, so progress updates are
                    // cancelled instead of scheduled.
                    pausedAfterSeek = 1;
                }
            }
            else
            {
                ContentItem c = ((ContentItem) items.get(this.currentIndex));
                if (c.getType() == MediaType.VIDEO)
                {
                    this.videoView.seekTo(seekPosition);
                    if (this.bottomPlayIcon.getVisibility() == View.GONE)
                    {
                        this.videoView.start();
                    } else
                    {
                        pausedAfterSeek = 1;
                    }
                } else
                if (c.getType() == MediaType.AUDIO)
                {
                    this.audioPlayer.seekTo(seekPosition);
                    if (this.bottomPlayIcon.getVisibility() == View.GONE)
                    {
                        this.audioPlayer.start();
                    } else
                    {
                        pausedAfterSeek = 1;
                    }
                } else
                {
                    pausedAfterSeek = 1;
                }
            }
            scheduleProgressUpdates(pausedAfterSeek == 0);
            
            seekStartTime = 0;
            seekBasePosition = 0;
            lastSeekOffset = 0;
        } else
        {
            
            // Normal clicks: the done button stops everything, and every other button acts by the
            // type of the current item.
            ContentItem currentItem = ((ContentItem) items.get(this.currentIndex));
            int button = v.getId();
        if( button == R.id.btn_dmsc_done ) {
            stopAll();
        }

        // If type of selected item is the image.
        else if ( currentItem.getType() == MediaType.IMAGE )
        {
        	switch (button)
			{
				case R.id.btn_dmsc_play:
					if (isRemote)
					{
						setTopPlayIconShown(false);
					}
					else
					{
						setBottomPlayIconShown(false);
					}

					// The first slide change comes 15 s after the press, not at once.
					if (this.slideshowTimer != null)
					{
						this.slideshowTimer.cancel();
						this.slideshowTimer = null;
					}

					startSlideshowTimer();
					break;

				case R.id.btn_dmsc_pause:
					if (isRemote)
					{
						setTopPlayIconShown(true);
					}
					else
					{
						setBottomPlayIconShown(true);
					}

					if (this.slideshowTimer != null)
					{
						this.slideshowTimer.cancel();
						this.slideshowTimer = null;
					}
					break;

				case R.id.btn_dmsc_back:
					// Back wraps from the first item to the last: with 5 items, index 0 becomes 4.
					if (this.currentIndex <= 0)
					{
						this.currentIndex = items.size() - 1;
					}
					else
					{
						this.currentIndex--;
					}

					// A different media type rebuilds the screen through playCurrent; another
					// image is just shown, which leaves any running slideshow timer in place.
					if ((((ContentItem) items.get(this.currentIndex)).getType() != MediaType.IMAGE))
					{
						playCurrent(null);
					}
					else
					{
						showImage(((ContentItem) items.get(this.currentIndex)).getUri(), null);
						if (isRemote)
						{
							// A failed TV transfer returns this view to local mode with its bottom
							// bar and TV button.
							if (!prepareRemoteMedia())
							{
								this.isRemote = false;
								showBottomBar();
								playButton.setEnabled(true);
								playButton.setVisibility(View.VISIBLE);
							}
						}
					}
					break;

				case R.id.btn_dmsc_skip:
					// Skip wraps from the last item to the first: with 5 items, index 4 becomes 0.
					if (this.currentIndex >= items.size() - 1)
					{
						this.currentIndex = 0;
					}
					else
					{
						this.currentIndex++;
					}

					if ((((ContentItem) items.get(this.currentIndex)).getType() != MediaType.IMAGE))
					{
						playCurrent(null);
					}
					else
					{
						showImage(((ContentItem) items.get(this.currentIndex)).getUri(), null);
						if (isRemote)
						{
							if (!prepareRemoteMedia())
							{
								this.isRemote = false;
								showBottomBar();
								playButton.setEnabled(true);
								playButton.setVisibility(View.VISIBLE);
							}
						}
					}
					break;

				case R.id.viera_play_button:
					// isRemote is set before prepareRemoteMedia, which starts renderer playback
					// only in remote mode.
					this.isRemote = true;
					playButton.setEnabled(false);
					playButton.setVisibility(View.INVISIBLE);
					showTopBar();

					if (this.slideshowTimer != null)
					{
						this.slideshowTimer.cancel();
						this.slideshowTimer = null;
					}
					if (!prepareRemoteMedia())
					{
						this.isRemote = false;
					}

					ContentItem item = (ContentItem)items.get(this.currentIndex);
					this.showVideoThumb(this.isRemote, item);
					break;
			}
         }
        // If type of selected item is the video.
         else if (currentItem.getType() == MediaType.VIDEO)
        {
        	switch (button)
			{
				case R.id.btn_dmsc_play:
					if (isRemote)
					{
						// A pause sent from this button earlier is resumed at speed 1; otherwise
						// the item is sent to the TV again from the start.
						if (remotePauseRequested)
						{
							startRemotePlayback("1");
						}
						else
						{
							prepareRemoteMedia();
						}

						setTopPlayIconShown(false);
						scheduleProgressUpdates(true);
					}
					else
					{
						setBottomPlayIconShown(false);
						scheduleProgressUpdates(true);
						this.videoView.start();
					}
					break;

				case R.id.btn_dmsc_pause:
					if (isRemote)
					{
						pauseRemote();
						remotePauseRequested = true;
						setTopPlayIconShown(true);
						scheduleProgressUpdates(false);
					}
					else
					{
						setBottomPlayIconShown(true);
						scheduleProgressUpdates(false);
						this.videoView.pause();
					}
					break;

				case R.id.btn_dmsc_back:
				{
					// Position and ticks are reset before moving so the next item starts from 0.
					resumePosition = 0;
					scheduleProgressUpdates(false);

					if (this.currentIndex <= 0)
					{
						this.currentIndex = items.size() - 1;
					}
					else
					{
						this.currentIndex--;
					}

					if ((((ContentItem) items.get(this.currentIndex)).getType() != MediaType.VIDEO))
					{
						playCurrent(null);
					}
					else
					{
						// A same-type neighbour reuses the video view without rebuilding the
						// layout, and remote mode sends it to the TV as well.
						playVideo(((ContentItem) items.get(this.currentIndex)).getUri(), null);
						if (isRemote)
						{
							if (!prepareRemoteMedia())
							{
								this.isRemote = false;
								showBottomBar();
								playButton.setEnabled(true);
								playButton.setVisibility(View.VISIBLE);
							}
						}
						ContentItem item = (ContentItem)items.get(this.currentIndex);
						this.showVideoThumb(this.isRemote, item);
					}
					break;
				}

				case R.id.btn_dmsc_skip:
				{
					resumePosition = 0;
					scheduleProgressUpdates(false);

					if (this.currentIndex >= items.size() - 1)
					{
						this.currentIndex = 0;
					}
					else
					{
						this.currentIndex++;
					}

					if ((((ContentItem) items.get(this.currentIndex)).getType() != MediaType.VIDEO))
					{
						playCurrent(null);
					}
					else
					{
						playVideo(((ContentItem) items.get(this.currentIndex)).getUri(), null);
						if (isRemote)
						{
							if (!prepareRemoteMedia())
							{
								this.isRemote = false;
								showBottomBar();
								playButton.setEnabled(true);
								playButton.setVisibility(View.VISIBLE);
							}
						}
						ContentItem item = (ContentItem)items.get(this.currentIndex);
						this.showVideoThumb(this.isRemote, item);
					}
					break;
				}

				case R.id.viera_play_button:
					this.isRemote = true;
					// On success local video is paused rather than stopped, and the controls
					// switch to the TV layout.
					if (prepareRemoteMedia())
					{
						this.videoView.pause();
						resetControls();
					}
					else {
						this.isRemote = false;
					}
					break;
			}
        }
        // If type of selected item is the audio.
        else if (currentItem.getType() == MediaType.AUDIO)
        {      
            switch (button)
			{
				case R.id.btn_dmsc_play:
					// Remote audio play resumes at speed 1 and does not send the item again.
					if (this.isRemote)
					{
						setTopPlayIconShown(false);
						startRemotePlayback("1");
						scheduleProgressUpdates(true);
					}
					else
					{
						setBottomPlayIconShown(false);
						scheduleProgressUpdates(true);
						this.audioPlayer.start();
					}
					break;

				case R.id.btn_dmsc_pause:
					if (isRemote)
					{
						pauseRemote();
						setTopPlayIconShown(true);
						scheduleProgressUpdates(false);
					}
					else
					{
						setBottomPlayIconShown(true);
						scheduleProgressUpdates(false);
						this.audioPlayer.pause();
					}
					break;

				case R.id.btn_dmsc_back:
					resumePosition = 0;
					scheduleProgressUpdates(false);
					// Audio is stopped before moving, and playAudio then resets the player for the
					// new source.
					this.audioPlayer.stop();

					if (this.currentIndex <= 0)
					{
						this.currentIndex = items.size() - 1;
					}
					else
					{
						this.currentIndex--;
					}

					if ((((ContentItem) items.get(this.currentIndex)).getType() != MediaType.AUDIO))
					{
						playCurrent(null);
					}
					else
					{
						playAudio(((ContentItem) items.get(this.currentIndex)).getUri(), null);
						if (isRemote)
						{
							if (!prepareRemoteMedia())
							{
								this.isRemote = false;
								showBottomBar();
								playButton.setEnabled(true);
								playButton.setVisibility(View.VISIBLE);
							}
						}
					}
					break;

				case R.id.btn_dmsc_skip:
					resumePosition = 0;
					scheduleProgressUpdates(false);
					this.audioPlayer.stop();

					if (this.currentIndex >= items.size() - 1)
					{
						this.currentIndex = 0;
					}
					else
					{
						this.currentIndex++;
					}

					if ((((ContentItem) items.get(this.currentIndex)).getType() != MediaType.AUDIO))
					{
						playCurrent(null);
					}
					else
					{
						playAudio(((ContentItem) items.get(this.currentIndex)).getUri(), null);
						if (isRemote)
						{
							if (!prepareRemoteMedia())
							{
								this.isRemote = false;
								showBottomBar();
								playButton.setEnabled(true);
								playButton.setVisibility(View.VISIBLE);
							}
						}
					}
					break;

				case R.id.viera_play_button:
					this.isRemote = true;
					if (prepareRemoteMedia())
					{
						// Local audio is paused, keeping its position, and the controls switch to
						// the TV layout.
						this.audioPlayer.pause();
						resetControls();
					}
					else {
						this.isRemote = false;
					}
					break;
			}
        }
        }
    }

    /**
     * Long press on back or skip during video or audio starts a continuous seek. Back posts
     * message 2 and skip posts message 1 to seekHandler after 500 ms. seekStartTime and
     * seekBasePosition = -1 mark the start.
     */
    @Override
    public final boolean onLongClick(View v)
    {
        ContentItem item = (ContentItem) items.get(this.currentIndex);
        if (item.getType() == MediaType.VIDEO || item.getType() == MediaType.AUDIO)
        {
            switch (v.getId())
            {
                case R.id.btn_dmsc_back:
                    longPressSeek = true;
                    if (seekHandler != null)
                    {
                        if (isRemote)
                        {
                            if (seekOffsets != null && seekOffsets.size() != 0)
                            {
                                // Use the first backward speed between -10 and -1.
                                String speed = null;
                                for (int index = 0; index < seekOffsets.size(); index++)
                                {
                                    speed = (String) seekOffsets.get(index);
                                    int value = Integer.valueOf(speed);
                                    if (value < 0 && value >= -10)
                                    {
                                        break;
                                    }
                                }
                                // If no entry is in range, speed keeps the last entry: for ["2",
                                // "4"] a back press plays at "4". A non-numeric entry throws
                                // NumberFormatException from Integer.valueOf.
                                startRemotePlayback(speed);
                            }
                        }
                        else if (item.getType() == MediaType.VIDEO)
                        {
                            // Local playback stays paused for the length of the long press, and
                            // onClick restarts it on release if it had been playing.
                            this.videoView.pause();
                        }
                        else
                        {
                            this.audioPlayer.pause();
                        }
                        seekStartTime = SystemClock.elapsedRealtime();
                        seekBasePosition = -1;
                        Message msg = seekHandler.obtainMessage(2, 0, 0, null);
                        seekHandler.sendMessageDelayed(msg, 500L);
                    }
                    break;

                case R.id.btn_dmsc_skip:
                    longPressSeek = true;
                    if (seekHandler != null)
                    {
                        if (isRemote)
                        {
                            if (seekOffsets != null && seekOffsets.size() != 0)
                            {
                                // Use the first forward speed between 1 and 10.
                                String speed = null;
                                for (int index = 0; index < seekOffsets.size(); index++)
                                {
                                    speed = (String) seekOffsets.get(index);
                                    int value = Integer.valueOf(speed);
                                    if (value > 0 && value <= 10)
                                    {
                                        break;
                                    }
                                }
                                startRemotePlayback(speed);
                            }
                        }
                        else if (item.getType() == MediaType.VIDEO)
                        {
                            this.videoView.pause();
                        }
                        else
                        {
                            this.audioPlayer.pause();
                        }
                        seekStartTime = SystemClock.elapsedRealtime();
                        seekBasePosition = -1;
                        Message msg = seekHandler.obtainMessage(1, 0, 0, null);
                        seekHandler.sendMessageDelayed(msg, 500L);
                    }
                    break;

                default:
                    break;
            }
        }

        // Long press on the share button opens a full-screen share panel on the activity's content
        // view. The panel is centred on the raw coordinates onTouch recorded at ACTION_DOWN. The
        // tag holds the selected content id, which onSelected checks before downloading.
        if (v.getId() == R.id.btn_player_swipe_share)
        {
            // While sharing is true, onTouch sends touches to the panel instead of the gesture
            // detector.
            sharing = true;
            if (sharePanel != null)
            {
                sharePanel.setVisibility(View.GONE);
                ((ViewGroup)((Activity) this.context).findViewById(android.R.id.content)).removeView(sharePanel);
                sharePanel = null;
            }

            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) this.context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            sharePanel = new OperationFrameView((Activity) this.context, dm);
            sharePanel.setListener(this);
            // The button's drawable must be a BitmapDrawable for this cast, as the jacket image
            // and the loaded thumbnail are expected to be.
            Bitmap b = ((BitmapDrawable) this.shareButton.getDrawable()).getBitmap();
            sharePanel.setCenterBitmap(b);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.image_dms_flick_panel_icon_down);
            Bitmap guide = BitmapFactory.decodeResource(getResources(), R.drawable.image_common_flick_guide_down);
            sharePanel.setButtonBitmaps(icon, guide);
            sharePanel.setCenter(touchX, touchY);
            ((Activity) this.context).addContentView(sharePanel, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // The button stays hidden while the panel is open; onSelected brings it back through
            // updateShareButton.
            hideShareButton();
            sharePanel.setTag(((DmsDmcActivity) this.context).getCurrentUri());
        }
        // Returning false makes the view also deliver a click when the press is released, which
        // onClick uses to end a long-press seek.
        return false;
    }
    
    // Remembers the progress when the user starts dragging the time seek bar.
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        this.progressAtTouch = seekBar.getProgress();
    }

    /**
     * Applies a time-bar drag when the finger lifts.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        ContentItem item;
        
        switch (seekBar.getId())
        {
            case R.id.seekbar_dmsc_time:
                if (this.isRemote)
                {
                    boolean seekSuccess = false;
                    // While the TV is paused the seek is wrapped in play and pause, leaving it
                    // paused at the new position. In the STOP state no seek is sent, seekSuccess
                    // stays false and the bar snaps back to progressAtTouch.
                    if (playState == PlayState.PLAYING)
                    {
                        seekSuccess = seekToPosition(seekBar.getProgress());
                    }
                    else if (playState == PlayState.PAUSE)
                    {
                        startRemotePlayback("1");
                        seekSuccess = seekToPosition(seekBar.getProgress());
                        pauseRemote();
                    }
                    
                    if (!seekSuccess)
                    {
                        // The renderer could not seek; restore the previous position.
                        seekBar.setProgress(this.progressAtTouch);
                    }                    
                    
                    // Ticks restart only if the pause icon is up, which means the TV is playing.
                    if (this.topPlayIcon.getVisibility() == View.GONE)
                    {
                        scheduleProgressUpdates(true);
                    }
                    
                    break;                    
                } else
                {
                    // local media
                    item = (ContentItem)this.items.get(this.currentIndex);
                    if (item.getType() == MediaType.VIDEO)
                    {
                        this.videoView.seekTo(seekBar.getProgress());
                    } else
                    if (item.getType() == MediaType.AUDIO)
                    {
                        this.audioPlayer.seekTo(seekBar.getProgress());
                    }
                    // Reads the player's new position for the labels without moving the bar or
                    // resumePosition.
                    updateProgress(false, -1);

                    // onProgressChanged paused the player during the drag; it restarts only if it
                    // had been playing, shown by the play icon being GONE.
                    if (this.bottomPlayIcon.getVisibility() == View.GONE)
                    {
                        scheduleProgressUpdates(true);

                        if (item.getType() == MediaType.VIDEO)
                        {
                            this.videoView.start();
                        } else
                        if (item.getType() == MediaType.AUDIO)
                        {
                            this.audioPlayer.start();
                        }                        
                    }
                }
                break;
            default:
                break;
        }       
    }

    /**
     * Runs for user drags and for setProgress calls alike. During a drag of a video or audio item,
     * ticks stop, the labels show the dragged time and local playback pauses; every call centres
     * the time label over the thumb again.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	switch (seekBar.getId())
    	{
    	case R.id.seekbar_dmsc_time:
    		if (fromUser)
    		{
    			this.scheduleProgressUpdates(false);

    			ContentItem t = (ContentItem) items.get(currentIndex);

    			if (t.getType() == MediaType.VIDEO)
    			{
    				this.updateProgress(false, progress); 
    				if (!this.isRemote)
    				{
    					this.videoView.pause();
    				}
    			} 
    			else if (t.getType() == MediaType.AUDIO)
    			{
    				this.updateProgress(false, progress);
    				if (!this.isRemote)
    				{
    					this.audioPlayer.pause();
    				}
    			}
    		}

    		// A max of 0 pins the label centre to the bar's left edge instead of dividing by zero;
    		// otherwise left 0, right 400 and progress 50 of 200 centre it at 100.
    		int left = seekBar.getLeft();
    		int right = seekBar.getRight();
    		int max = seekBar.getMax();

    		// Move the text of seek position time to follow the seek bar.
    		int position =
    			(max != 0 ? (int) ((long) (right - left) * progress / max) : 0) + left;
    		int textWidth = this.seekTimeText.getWidth();
    		int newLeft = position - (textWidth / 2);
    		int textTop = this.seekTimeText.getTop();
    		int textBottom = this.seekTimeText.getBottom();
    		this.seekTimeText.layout(newLeft, textTop, newLeft + textWidth, textBottom);
    		break;
    	default:
    		break;
    	}
    }

    /**
     * Routes touches after recording raw coordinates on ACTION_DOWN for the share panel. An open
     * local flick panel gets every event, mapped to the player frame, an open share panel comes
     * next, other views feed the gesture detector, and the share button's own touches are left to
     * its normal handling.
     */
    @Override
    public final boolean onTouch(View v, MotionEvent event)
    {
        boolean returnValue = true;
        View playerFrame;
        
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            touchX = (int)event.getRawX();
            touchY = (int)event.getRawY();
        }
        
        if ((!isRemote) && (flickEnabled))
        {
            playerFrame = findViewById(R.id.dmsc_frame);
            flickPanel.onTouch(playerFrame, event);
        } else
        if (sharing)
        {
            sharePanel.onTouch(v, event);
            if (event.getAction() == MotionEvent.ACTION_UP) 
            {
                // Returning false on release lets the touched view finish its own handling of the
                // event.
                returnValue = false;
            }
        } else
        if (v.getId() != R.id.btn_player_swipe_share)
        {
            // The event is consumed, returning true, once the detector has seen it.
            gestureDetector.onTouchEvent(event);
        } else
        {
        	// false hands the event to the share button's own touch handling, which detects the
        	// long click that opens the panel.
        	returnValue = false;
        }
        
        return returnValue;
    }
}
