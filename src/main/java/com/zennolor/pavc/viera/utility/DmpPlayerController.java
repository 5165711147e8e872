/*
 * Runs a full-screen player for a playlist of MediaItems in one of four modes held in the mode
 * field: images as a slideshow, video, music, and live view. Callers call setPlaylist first, which
 * sets mode and, for the three non-image modes, opens a DlnaPlayer or LocalPlayer; setRootView
 * then binds that mode's widgets, and startPlayback starts playback, while stopPlayback tears it
 * all down and resets mode to -1 and playlist to null. Button clicks and player callbacks move
 * currentIndex through the list, wrapping at both ends, and reload the shared player in the order
 * stop, setDataSource, prepare. Delayed work such as seek-bar refreshes, slideshow steps and
 * buffering timeouts travels as messages on one static Handler whose callback is a
 * PlaybackMessageHandler. A long press on an item that is not MPEG video opens an
 * OperationFrameView jump bar whose selection can download the item.
 */
package com.zennolor.pavc.viera.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.DmpActivity;
import com.zennolor.pavc.viera.common.Controller;
import com.zennolor.pavc.viera.common.DlnaPlayer;
import com.zennolor.pavc.viera.common.ErrorDialog;
import com.zennolor.pavc.viera.common.LocalPlayer;
import com.zennolor.pavc.viera.common.MediaItem;
import com.zennolor.pavc.viera.common.PlaybackListener;
import com.zennolor.pavc.viera.common.InfoListener;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.common.ResourceInfo;
import com.zennolor.pavc.viera.common.SeekMode;
import com.zennolor.pavc.viera.common.CompletionListener;
import com.zennolor.pavc.viera.common.ErrorListener;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.connection.PowerState;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.view.OperationFrameView;
import com.zennolor.pavc.viera.view.SelectionListener;

import java.util.ArrayList;

/**
 * One instance acts as the listener for its views, its player, image loads, downloads and the jump
 * bar, so every callback reads and writes the same fields such as mode, playlist and currentIndex.
 */
public final class DmpPlayerController implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener, InfoListener, PlaybackListener, CompletionListener, ErrorListener,
        BitmapLoadListener, DownloadCallback, SelectionListener {


    /**
     * Message what codes on the shared handler. The seek-update code is posted by onPlay and
     * removed by onStop and stopPlayback; the renderer code is posted 15 s ahead by the image play
     * button and by onBitmapLoaded while a slideshow runs; the player code comes from
     * postPlaybackMessage; the buffering code comes from onInfo.
     */
    static final int STATUS_CODE_SEEK_UPDATE = 1;
    static final int STATUS_CODE_RENDERER_EVENT = 2;
    static final int STATUS_CODE_PLAYER_EVENT = 3;
    static final int STATUS_CODE_BUFFERING_EVENT = 4;
    private Context context;
    private Display display;
    // 1: image, 2: video, 3: music, 4: live view, -1: none
    int mode = -1;
    /**
     * Taken from the activity in the constructor; every volume bar reads and writes STREAM_MUSIC
     * through it.
     */
    AudioManager audioManager;
    private SeekBar volumeSeekBar;
    private SeekBar timeSeekBar;
    private TextView playTimeText;
    private TextView seekTimeText;
    private TextView fileNameText;
    private TextView fileDateText;
    private View rootView = null;
    /**
     * Raw list whose elements are cast to MediaItem on every read. setPlaylist sets it, and
     * stopPlayback and releaseAndHide set it back to null; most readers index it at currentIndex
     * without a null check.
     */
    ArrayList playlist;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView thumbnailView;
    /**
     * True while the user drags the time bar; updateSeekBar then leaves the bar's progress alone
     * so the thumb follows the finger rather than the player.
     */
    boolean seeking = false;
    /**
     * Position of the shown or playing item in playlist; every previous and next step wraps
     * between 0 and size - 1.
     */
    int currentIndex;
    /**
     * Millisecond position a DlnaPlayer stream was started from. For a DlnaPlayer the code adds it
     * to getCurrentPosition for display and subtracts it from bar values before seeking; for
     * LocalPlayer it is ignored.
     */
    int seekOffset = 0;
    SurfaceHolder surfaceHolder = null;
    private ImageButton doneButton;
    private ImageButton skipButton;
    private ImageButton backButton;
    /**
     * Created by setPlaylist for modes 2, 3 and 4; stays null in image mode and is set back to
     * null by releasePlayer and releaseAndHide.
     */
    Controller player;
    private SurfaceView surfaceView;
    private LinearLayout surfaceViewArea;
    /**
     * Written only by updateMuteButtons: false when the mute-off button is shown, true when the
     * mute-on button is shown.
     */
    private boolean muted = false;
    private TextView liveProgramLabel;
    private TextView liveProgramText;
    private TextView liveStationText;
    private TextView liveProgramTimeText;
    private FrameLayout liveInfoLayout;
    /**
     * Set when the video back button has rewound a resumed item to 0, so the next back press moves
     * to the previous item instead of rewinding again; startPlayback, skip and the step-back
     * branch clear it.
     */
    private boolean restartPending = false;
    /**
     * Set when buffering starts and cleared when it ends or when onError runs.
     */
    boolean buffering = false;
    /**
     * Receives every message sent through handler and is built with this controller.
     */
    private Handler.Callback handlerCallback = new PlaybackMessageHandler(
            this);
    /**
     * Holds the image load task, its progress dialog and the busy flag that onBitmapLoaded checks
     * before scheduling the next slideshow step.
     */
    ProgressController imageProgress = new ProgressController(this);
    /**
     * Set when onLongClick opens the jump bar; while it is true onTouch forwards every non-down
     * event to the bar. onSelected clears it.
     */
    private Boolean longPressed = false;
    /**
     * Non-null only while a jump bar is open; onSelected hides it and drops the reference.
     */
    private OperationFrameView jumpBar;
    /**
     * Last ACTION_DOWN position in the touched view's coordinates; onLongClick centres the jump
     * bar there.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Hides the live info panel some time after showLiveInfo shows it.
     */
    private ViewHideHandler infoAnimator;
    /**
     * Static so postPlaybackMessage can post without an instance. Each constructor replaces it, so
     * new messages reach the callback of the most recently built controller.
     */
    static Handler handler;
    /**
     * True from startPlayback until a done button or the end of a video clears it; read through
     * isStarted.
     */
    private boolean started;

    /**
     * The context must be an Activity, since it is cast here for the audio service and elsewhere
     * to DmpActivity. The display gives the width and height that image decoding targets.
     */
    public DmpPlayerController(final Context context, final Display display) {
        this.context = context;
        this.display = display;
        this.audioManager = (AudioManager) ((Activity) context)
                .getSystemService(Context.AUDIO_SERVICE);
        // Replaces the shared handler, so messages posted from now on reach this instance's
        // callback.
        DmpPlayerController.handler = new Handler(handlerCallback);
        infoAnimator = new ViewHideHandler();
    }

    /**
     * Forwards a native player event only for type 1, or for type 0 with param -1; other
     * combinations are dropped. Any pending player event is removed first so only the newest
     * is delivered. The two values travel as arg1 and arg2.
     */
    public static void postPlaybackMessage(final int type,
                                           final int param) {
        // Example: (0, -1) and (1, 7) are posted as player events; (0, 3) and (2, -1) are dropped.
        if ((type == 0 && param == -1)
                || (type == 1)) {
            handler.removeMessages(STATUS_CODE_PLAYER_EVENT);
            handler.sendMessage(handler.obtainMessage(STATUS_CODE_PLAYER_EVENT,
                    type, param, null));
        }
    }

    /**
     * Shows or hides the header and footer together. With animate it loads four animations by
     * resource id; startAnimation runs the header's at once, while setAnimation only attaches the
     * footer's, which plays when the footer is next drawn.
     */
    private void setControlsVisible(boolean visible, final boolean animate) {
        final View headerLayout = rootView.findViewById(R.id.dmp_play_header);
        final View footerLayout = rootView.findViewById(R.id.dmp_play_bottom);
        if (animate) {
            final Animation slideOutUp = AnimationUtils.loadAnimation(context,
                    R.anim.slide_up_out);
            final Animation slideInUp = AnimationUtils.loadAnimation(context,
                    R.anim.slide_up_in);
            final Animation slideOutDown = AnimationUtils.loadAnimation(context,
                    R.anim.slide_down_out);
            final Animation slideInDown = AnimationUtils.loadAnimation(context,
                    R.anim.slide_down_in);
            if (visible) {
                headerLayout.startAnimation(slideInDown);
                footerLayout.setAnimation(slideInUp);
            } else {
                headerLayout.startAnimation(slideOutUp);
                footerLayout.setAnimation(slideOutDown);
            }
        }
        // GONE, not INVISIBLE, so hidden bars also give up their layout space.
        final int visibility = visible ? View.VISIBLE : View.GONE;
        if (headerLayout != null) {
            headerLayout.setVisibility(visibility);
        }
        if (footerLayout != null) {
            footerLayout.setVisibility(visibility);
        }
    }

    /**
     * Starts a BitmapLoadTask for the current item, sized to the display, and keeps only the
     * newest task in imageProgress after cancelling the earlier one; the image arrives in
     * onBitmapLoaded. With invalidate true a cancellable spinner dialog is shown first and stored
     * so onBitmapLoaded can dismiss it. It always returns true, so image mode in startPlayback
     * always reports success.
     */
    boolean startLoading(boolean invalidate) {
        String url = getCurrentUrl();

        if (invalidate) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage(RegionConfig.getInstance().getLocationName(context, 61));
            dialog.setIndeterminateDrawable(context.getResources().getDrawable(
                    R.drawable.contents_flick_thumbnail_guid_down));
            dialog.setCancelable(true);
            // Cancelling the spinner goes to ProgressCancelListener, which is given this
            // controller.
            dialog.setOnCancelListener(new ProgressCancelListener(this));
            dialog.show();
            imageProgress.dialog = dialog;
        }
        MediaItem item = (MediaItem) playlist.get(currentIndex);
        if (imageProgress.task != null) {
            imageProgress.task.cancel(false);
        }
        // Width and height come from the Display passed to the constructor; the item travels with
        // the task and returns as the tag in onBitmapLoaded.
        imageProgress.task = new BitmapLoadTask(context, this, url,
                display.getWidth(), display.getHeight(), item);
        imageProgress.task.execute();
        return true;
    }

    /**
     * poweredOn true shows mute-off, hides mute-on and clears muted; false does the reverse and
     * sets muted. Both buttons get this controller as click listener on each call. With no root
     * view, or when TvController reports mute unsupported, nothing changes, muted included.
     */
    private void updateMuteButtons(boolean poweredOn) {
        if (rootView != null
                && TvController.getInstance().isTvMuteSupported()) {
            if (poweredOn) {
                ImageButton button = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_tv_mute_on);
                button.setVisibility(View.GONE);
                button.setOnClickListener(this);
                button = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_tv_mute_off);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                muted = false;
            } else {
                ImageButton button = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_tv_mute_off);
                button.setVisibility(View.GONE);
                button.setOnClickListener(this);
                button = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_tv_mute_on);
                button.setOnClickListener(this);
                button.setVisibility(View.VISIBLE);
                muted = true;
            }
        }
    }
    /**
     * showPlay true shows play and hides pause, false the reverse, so exactly one of the pair is
     * visible; it does nothing until setRootView has bound both buttons.
     */
    private void updatePlayPauseButtons(boolean showPlay) {
        if (playButton == null || pauseButton == null) {
            return;
        }
        if (showPlay) {
            playButton.setVisibility(View.VISIBLE);
            pauseButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.GONE);
            pauseButton.setVisibility(View.VISIBLE);
        }
        rootView.invalidate();
    }

    /**
     * Copies the current STREAM_MUSIC volume onto the bar, so changes made elsewhere and reported
     * through onVolumeChanged show up; it does nothing in modes without a volume bar.
     */
    private void syncVolumeBar() {
        if (volumeSeekBar == null || audioManager == null) {
            return;
        }
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(volume);
    }

    /**
     * Dismisses the player's dialog, then stops and releases it before dropping the reference,
     * removes the surface view from its area and hides the root view's parent. With no player it
     * does nothing, so a second call is a no-op.
     */
    void releasePlayer() {
        if (player != null) {
            player.dismissProgressDialog();
            player.stop();
            player.release();
            player = null;
            if (surfaceViewArea != null) {
                surfaceViewArea.removeAllViews();
            }
            surfaceView = null;
            ((View) rootView.getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Parses the current item's first-resource duration string, then redraws the remaining-time
     * label, the elapsed label, the label's position and the bar's progress from the player's
     * position. Example: "1:02:03.500" splits into 1, 02 and 03.500, the seconds are cut to 03,
     * and 3600 + 120 + 3 gives 3723 s, so duration is 3,723,000 ms.
     */
    final void updateSeekBar() {
        boolean dlna = player instanceof DlnaPlayer;
        int duration = 0;
        try {
            String resume = ((MediaItem) playlist.get(currentIndex))
                    .getFirstChild().getDuration();
            // A null or non-matching string leaves duration 0, which is raised to 1 below so the
            // later divisions never divide by zero.
            if (resume == null || !resume.matches("[0-9]{1,2}:[0-9]{2}:[0-9]{2}.*")) {
                duration = 0;
            } else {
                String[] items = resume.split(":");
                // Cuts a fraction or any other suffix from the seconds field; the regex has
                // already checked that its first two characters are digits.
                if (items[2].length() > 2) {
                    items[2] = items[2].substring(0, 2);
                }
                duration = Integer.parseInt(items[0]) * 3600
                        + Integer.parseInt(items[1]) * 60
                        + Integer.parseInt(items[2]);
                duration *= 1000;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.w("DmpEventManager", e.getMessage(), e);
            duration = 0;
        }

        if (duration <= 0) {
            duration = 1;
        }
        int progress = 0;
        if (player != null) {
            progress = player.getCurrentPosition();
        }
        // Clamps the position to the known duration so the bar and labels stay inside it.
        if (progress > duration) {
            progress = duration;
        }
        int remaining = 0;
        // For a DlnaPlayer the elapsed time is seekOffset plus the position. Example: duration
        // 600,000, seekOffset 120,000 and position 30,000 give 600 - 150 = 450 s remaining.
        if (dlna) {
            remaining = duration / 1000 - (seekOffset + progress) / 1000;
        } else {
            remaining = duration / 1000 - progress / 1000;
        }
        if (playTimeText != null) {
            playTimeText.setText(TimeFormatter.formatDuration(remaining));
        }
        // The bar counts milliseconds, so its max is the duration; with no parsable duration the
        // max is 1.
        timeSeekBar.setMax(duration);
        if (seekTimeText != null) {
            if (dlna) {
                seekTimeText
                        .setText(TimeFormatter
                                .formatDuration((seekOffset + progress) / 1000));
            } else {
                seekTimeText.setText(TimeFormatter.formatDuration(progress
                        / 1000));
            }
        }
        // Centres the elapsed label over the bar at the played fraction, keeping its top and
        // bottom. Example: bar left 40, right 440, progress 250,000 of 1,000,000 puts the centre
        // at 40 + 400 * 250,000 / 1,000,000 = 140. The long cast stops width times milliseconds
        // overflowing an int.
        final int secondsLeft = timeSeekBar.getLeft();
        final int secondsRight = timeSeekBar.getRight();
        final int secondsWidth = secondsRight - secondsLeft;
        final int secondsPosition;
        if (dlna) {
            secondsPosition = secondsLeft + (int) ((long) secondsWidth
                    * (seekOffset + progress) / duration);
        } else {
            secondsPosition = secondsLeft + (int) ((long) secondsWidth * progress
                    / duration);
        }

        final int secondsViewWidth = seekTimeText.getWidth();
        final int secondsViewLeft = secondsPosition - secondsViewWidth / 2;
        final int secondsViewRight = secondsViewLeft + secondsViewWidth;
        final int secondsViewTop = seekTimeText.getTop();
        final int secondsViewBottom = seekTimeText.getBottom();
        seekTimeText.layout(secondsViewLeft, secondsViewTop, secondsViewRight,
                secondsViewBottom);
        // Bar progress uses the same elapsed value as the label, seekOffset included for a
        // DlnaPlayer.
        if (!seeking) {
            if (dlna) {
                timeSeekBar.setProgress(seekOffset + progress);
            } else {
                timeSeekBar.setProgress(progress);
            }
        }
    }

    /**
     * Builds a new ErrorDialog with a region-specific message from RegionConfig and passes
     * ErrorDialog.DEFAULT_TIMEOUT; startPlayback and onError follow it with stopPlayback.
     */
    final void showErrorDialog() {
        final ErrorDialog errorDialog = new ErrorDialog(context);
        errorDialog.setMessage(RegionConfig.getInstance().getLocationName(context, 31));
        errorDialog.showErrorDialog(ErrorDialog.DEFAULT_TIMEOUT);
    }

    /**
     * Takes the header's visibility as the state of both bars and flips them with animation;
     * nothing happens when the layout has no header.
     */
    private void toggleControls() {
        final View headerView = rootView.findViewById(R.id.dmp_play_header);

        if (headerView != null) {
            final boolean headerIsShown = headerView.getVisibility() == View.VISIBLE;
            setControlsVisible(!headerIsShown, true);
        }
    }

    /**
     * In music mode, moves to the next track when the player reports completion, wrapping from
     * the last track to the first, and keeps playing. In video mode playback ends and the screen
     * closes. Other modes ignore it.
     */
    @Override
    public final void onCompletion() {
        if (mode == 3) {
            player.stop();
            // Example: with five tracks, index 4 wraps to 0 and index 2 moves to 3.
            if (currentIndex >= playlist.size() - 1) {
                currentIndex = 0;
            } else {
                ++currentIndex;
            }
            final String uri = getCurrentUrl();
            // Reuses the same player in the order the back and skip buttons use: stop above, then
            // the new source, then prepare.
            player.setDataSource(uri);
            fileNameText.setText(((MediaItem) playlist.get(currentIndex))
                    .getTitle());
            player.prepare();
        } else if (mode == 2) {
            // Clearing started first makes isStarted report false once a video has played to its
            // end.
            started = false;
            stopPlayback();
        }
    }

    /**
     * Buffering start marks buffering and schedules a buffering event 3 s later, replacing any
     * pending one. Buffering end clears the flag. Other info codes are ignored.
     */
    @Override
    public final void onInfo(final int what) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            buffering = true;
            handler.removeMessages(STATUS_CODE_BUFFERING_EVENT);
            final Message message = handler.obtainMessage(
                    STATUS_CODE_BUFFERING_EVENT, 0, 0, null);
            // Each new buffering start restarts the 3 s wait, since any pending buffering message
            // was removed above.
            handler.sendMessageDelayed(message, 3000l);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            buffering = false;
        }
    }

    /**
     * Must run before setRootView and startPlayback, which branch on mode. For modes 2, 3 and 4 it
     * opens a DlnaPlayer when the resource from findVgaChild reports MPEG video, otherwise a
     * LocalPlayer, and also a LocalPlayer when there is no such resource. Mode 1 creates no
     * player. The list is kept by reference, not copied.
     */
    public final void setPlaylist(final int mode,
                                  final ArrayList playlist, final int position) {
        this.mode = mode;
        this.playlist = playlist;
        currentIndex = position;
        if (mode == 2
                || mode == 4
                || mode == 3) {
            final ResourceInfo item = ((MediaItem) playlist
                    .get(this.currentIndex)).findVgaChild();

            if (item != null) {
                if (item.isMpegVideo()) {
                    player = new DlnaPlayer();
                    player.open(context);
                } else {
                    player = new LocalPlayer();
                    player.open(context);
                }
            } else {
                player = new LocalPlayer();
                player.open(context);
            }

        }
    }

    /**
     * tag is the MediaItem handed to BitmapLoadTask. During a slideshow a renderer event with
     * arg1 1 is posted 15 s after each image arrives, so the interval counts from load completion.
     */
    @Override
    public final void onBitmapLoaded(final Bitmap bitmap,
                                     final Object tag) {
        final MediaItem item = (MediaItem) tag;
        // The dialog exists only when startLoading ran with invalidate true; it is dismissed and
        // cleared before the picture, title and date are shown.
        if (imageProgress.dialog != null) {
            imageProgress.dialog.dismiss();
            imageProgress.dialog = null;
        }
        thumbnailView.setImageBitmap(bitmap);
        fileNameText.setText(item.getTitle());
        fileDateText.setText(item.getDate());
        // busy is set by the image play button.
        if (imageProgress.busy) {
            final Message message = new Message();
            message.what = STATUS_CODE_RENDERER_EVENT;
            message.arg1 = 1;
            handler.sendMessageDelayed(message, 15000l);
        }
    }

    /**
     * Binds the widgets the current mode uses and registers this controller as their listener, so
     * setPlaylist must have set mode first; with mode -1 only the root's touch listener is set.
     * Each mode looks up only its own ids and ends by showing the mute button that matches the
     * activity's power state.
     */
    public final void setRootView(final View view) {
        rootView = view;
        view.setOnTouchListener(this);
        switch (mode) {
            case 1:
                playButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_play);
                playButton.setOnClickListener(this);
                pauseButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_pause);
                pauseButton.setOnClickListener(this);
                // Image mode starts paused with play showing; video mode below starts with pause
                // showing.
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                skipButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_skip);
                skipButton.setOnClickListener(this);
                backButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_back);
                backButton.setOnClickListener(this);
                doneButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_done);
                doneButton.setOnClickListener(this);
                // Clears the previous image view's bitmap before rebinding, so a controller given
                // a new root view does not keep the old picture.
                if (thumbnailView != null) {
                    thumbnailView.setImageBitmap(null);
                }
                thumbnailView = null;
                thumbnailView = (ImageView) rootView
                        .findViewById(R.id.dmp_image_player);
                thumbnailView.setOnClickListener(this);
                thumbnailView.setOnLongClickListener(this);
                thumbnailView.setOnTouchListener(this);

                fileNameText = (TextView) rootView
                        .findViewById(R.id.dmp_play_file_name);
                fileDateText = (TextView) rootView
                        .findViewById(R.id.dmp_play_file_date);
                updateMuteButtons(((DmpActivity) context).isPowerOn());
                break;
            case 2:
                playButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_play);
                playButton.setOnClickListener(this);
                pauseButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_pause);
                pauseButton.setOnClickListener(this);
                playButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.VISIBLE);
                skipButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_skip);
                skipButton.setOnClickListener(this);
                backButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_back);
                backButton.setOnClickListener(this);
                doneButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_done);
                doneButton.setOnClickListener(this);

                volumeSeekBar = (SeekBar) rootView
                        .findViewById(R.id.seekbar_dmp_volume);
                volumeSeekBar.setMax(audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar.setProgress(audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar
                        .setOnSeekBarChangeListener(new VolumeBarListener());
                // Starts with no offset; startPlayback sets it to the resume point when the stream
                // supports time seeking.
                seekOffset = 0;
                timeSeekBar = (SeekBar) rootView
                        .findViewById(R.id.seekbar_dmp_time);
                timeSeekBar.setProgress(0);
                timeSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
                playTimeText = (TextView) rootView
                        .findViewById(R.id.text_play_time);
                seekTimeText = (TextView) rootView
                        .findViewById(R.id.text_seek_time);
                surfaceViewArea = (LinearLayout) rootView
                        .findViewById(R.id.dmp_video_player_surfaceview_area);
                // Created here and added to the surface area; startPlayback hands it to the player
                // through setDisplay.
                surfaceView = new SurfaceView(context);
                surfaceViewArea.setOnClickListener(this);
                surfaceViewArea.setOnLongClickListener(this);
                surfaceViewArea.setOnTouchListener(this);
                surfaceViewArea.addView(surfaceView);
                fileNameText = (TextView) rootView
                        .findViewById(R.id.dmp_play_file_name);
                fileDateText = (TextView) rootView
                        .findViewById(R.id.dmp_play_file_date);
                updateMuteButtons(((DmpActivity) context).isPowerOn());
                break;
            case 3:
                playButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_play);
                playButton.setOnClickListener(this);
                pauseButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_pause);
                pauseButton.setOnClickListener(this);
                skipButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_skip);
                skipButton.setOnClickListener(this);
                backButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_back);
                backButton.setOnClickListener(this);
                doneButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_done);
                doneButton.setOnClickListener(this);
                fileNameText = (TextView) rootView
                        .findViewById(R.id.dmp_play_file_name);
                volumeSeekBar = (SeekBar) rootView
                        .findViewById(R.id.seekbar_dmp_volume);
                volumeSeekBar.setMax(audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar.setProgress(audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar
                        .setOnSeekBarChangeListener(new VolumeBarListener());
                // Besides the time bar, music mode gives the control panel a TouchBlocker and lets
                // the album art area take long clicks and touches, so the jump bar can open there.
                seekOffset = 0;

                ((RelativeLayout) rootView
                        .findViewById(R.id.dmp_control_panel))
                        .setOnTouchListener(new TouchBlocker(this));
                ((LinearLayout) rootView.findViewById(R.id.album_art_area))
                        .setOnLongClickListener(this);
                ((LinearLayout) rootView.findViewById(R.id.album_art_area))
                        .setOnTouchListener(this);
                surfaceView = new SurfaceView(context);

                // The time bar and its labels work as in video mode; music mode binds no date
                // field.
                timeSeekBar = (SeekBar) rootView
                        .findViewById(R.id.seekbar_dmp_time);
                timeSeekBar.setProgress(0);
                timeSeekBar.setOnSeekBarChangeListener(new SeekBarListener());
                playTimeText = (TextView) rootView
                        .findViewById(R.id.text_play_time);
                seekTimeText = (TextView) rootView
                        .findViewById(R.id.text_seek_time);
                updateMuteButtons(((DmpActivity) context).isPowerOn());
                break;
            // Live view binds no play, pause, skip or back buttons; channel up and down take their
            // place, and the time bar gets no listener here.
            case 4:
                doneButton = (ImageButton) rootView
                        .findViewById(R.id.btn_dmp_done);
                doneButton.setOnClickListener(this);

                volumeSeekBar = (SeekBar) rootView
                        .findViewById(R.id.seekbar_dmp_volume);
                volumeSeekBar.setMax(audioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar.setProgress(audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC));
                volumeSeekBar
                        .setOnSeekBarChangeListener(new VolumeBarListener());
                timeSeekBar = (SeekBar) rootView
                        .findViewById(R.id.seekbar_dmp_time);
                playTimeText = (TextView) rootView
                        .findViewById(R.id.text_play_time);
                seekTimeText = (TextView) rootView
                        .findViewById(R.id.text_seek_time);
                surfaceViewArea = (LinearLayout) rootView
                        .findViewById(R.id.dmp_video_player_surfaceview_area);
                surfaceView = new SurfaceView(context);
                surfaceViewArea.setOnClickListener(this);
                surfaceViewArea.addView(surfaceView);
                liveInfoLayout = (FrameLayout) rootView
                        .findViewById(R.id.dmp_liveview_info);
                liveProgramText = (TextView) liveInfoLayout
                        .findViewById(R.id.live_view_program);
                liveStationText = (TextView) liveInfoLayout
                        .findViewById(R.id.live_view_broadcast_station);
                liveProgramTimeText = (TextView) liveInfoLayout
                        .findViewById(R.id.live_view_program_time);
                liveProgramLabel = (TextView) rootView
                        .findViewById(R.id.text_live_view_program);
                // Forced visible here; startPlayback fills it with the item's title when there is
                // one.
                liveProgramLabel.setVisibility(View.VISIBLE);
                ((ImageButton) rootView.findViewById(R.id.btn_dmp_ch_up))
                        .setOnClickListener(this);
                ((ImageButton) rootView.findViewById(R.id.btn_dmp_ch_down))
                        .setOnClickListener(this);
                updateMuteButtons(((DmpActivity) context).isPowerOn());
                break;
            default:
                break;
        }
    }

    /**
     * Any state other than ON counts as off for the mute buttons.
     */
    public final void onTvPowerChanged(final PowerState state) {
        if (state == PowerState.ON) {
            updateMuteButtons(true);
        } else {
            updateMuteButtons(false);
        }
    }

    /**
     * An error from the player is handled as a failure: buffering ends, the error dialog shows
     * and playback stops.
     */
    @Override
    public final void onError() {
        buffering = false;
        showErrorDialog();
        stopPlayback();
    }

    @Override
    public final void onPlay() {
        // Posts a seek update 500 ms after playback begins, replacing any queued one so at most
        // one is pending; onStop removes it.
        handler.removeMessages(STATUS_CODE_SEEK_UPDATE);
        handler.sendEmptyMessageDelayed(STATUS_CODE_SEEK_UPDATE, 500l);
    }

    @Override
    public final void onDownloadFailed() {
        // Passes a null message to MediaUtils.showMessage, as onSelected does when a download
        // cannot start.
        MediaUtils.showMessage(context, null);
    }

    /**
     * Only items whose source type is 2, 3 or 4 refresh the seek bar when prepared.
     */
    @Override
    public final void onPrepared() {
        if (((MediaItem) playlist.get(currentIndex)).getSourceType() == 3
                || ((MediaItem) playlist.get(currentIndex)).getSourceType() == 2
                || ((MediaItem) playlist.get(currentIndex)).getSourceType() == 4) {
            updateSeekBar();
        }
    }

    /**
     * Called by the jump bar with the chosen action. Action 4 downloads the current item, but only
     * when the bar's tag still equals the item's first content URL, the value onLongClick stored;
     * the && chain stops at the first false, so a null or changed item never reaches downloadFile.
     * Every call then closes the bar and clears longPressed.
     */
    @Override
    public final void onSelected(final int which) {
        MediaItem item = null;
        if (playlist != null) {
            item = (MediaItem) playlist.get(currentIndex);
        }
        if (4 == which) {
            final boolean success = (item != null)
                    && (jumpBar.getTag().equals(item.getFirstChild()
                    .getContentUrl()))
                    && (MediaUtils.downloadFile(context, item
                    .getFirstChild().getContentUrl(), item.getTitle(),
                    item.getFirstChild().getMimeType(), this));
            // A false return from downloadFile shows the same message as a mismatch.
            if (!success) {
                MediaUtils.showMessage(context, null);
            }
        }
        longPressed = false;
        jumpBar.setVisibility(View.GONE);
        jumpBar = null;
    }

    @Override
    public final void onStop() {
        // Cancels the pending seek update; the next onPlay posts it again.
        handler.removeMessages(STATUS_CODE_SEEK_UPDATE);
    }

    /**
     * Sets started, then prepares playback for the mode; each case sets success only after all its
     * steps have worked. Any failure, including mode -1, shows the error dialog and runs
     * stopPlayback. On success the controls are shown without animation and raised above the
     * surface, the volume bar is synced, and the seek bar is set per mode.
     */
    public final void startPlayback() {
        started = true;
        boolean success = false;
        String url;
        switch (mode) {
            case 1:
                success = startLoading(true);
                break;
            case 2:
                url = getCurrentUrl();
                if (player == null || url == null) {
                    break;
                }
                // Unless the item's source type is 4, a positive value from the first resource's
                // getSize() is passed to setContentSize before the surface is attached.
                if (4 != ((MediaItem) playlist.get(currentIndex))
                        .getSourceType()) {
                    long initialPlayTime = ((MediaItem) playlist
                            .get(currentIndex)).getFirstChild().getSize();
                    if (initialPlayTime > 0) {
                        player.setContentSize(initialPlayTime);
                    }
                }
                // The surface is attached before the source is set; a false return ends the case
                // with success still false.
                if (!player.setDisplay(surfaceView)) {
                    break;
                }
                ResourceInfo current = ((MediaItem) playlist
                        .get(currentIndex)).findVgaChild();
                // For an MPEG item with time-based seeking the player is seeked to the resume
                // point, and the bar and seekOffset start there, so the labels count from it.
                // Example: resume at 90,000 ms sets the bar and seekOffset to 90,000.
                if (current != null && current.isMpegVideo()) {
                    if (current.getSeekMode() == SeekMode.BYTE_AND_TIME
                            || current.getSeekMode() == SeekMode.TIME_BASE) {
                        player.seekTo(current
                                .getResumeMillis());
                        timeSeekBar
                                .setProgress(current.getResumeMillis());
                        seekOffset = current
                                .getResumeMillis();
                    }
                }
                // A fresh start clears the back button's rewind state.
                restartPending = false;

                // Listeners are registered only once the source is accepted; unlike music mode,
                // this case does not call prepare itself.
                if (!player.setDataSource(url)) {
                    break;
                }
                player.setPlaybackListener(this);
                player.setErrorListener(this);
                player.setCompletionListener(this);
                player.setInfoListener(this);
                fileNameText.setText(((MediaItem) playlist
                        .get(currentIndex)).getTitle());
                fileDateText.setText(((MediaItem) playlist
                        .get(currentIndex)).getDate());
                success = true;
                break;
            case 3:
                url = getCurrentUrl();
                if (player == null || url == null) {
                    break;
                }
                if (!player.setDataSource(url)) {
                    break;
                }
                player.setPlaybackListener(this);
                // Music mode prepares right after the playback listener is set, before the error,
                // completion and info listeners.
                player.prepare();
                player.setErrorListener(this);
                player.setCompletionListener(this);
                player.setInfoListener(this);
                fileNameText.setText(((MediaItem) playlist
                        .get(currentIndex)).getTitle());
                success = true;
                break;
            // Live view sets no completion listener and shows the item's title on the program
            // label when it has one.
            case 4:
                url = getCurrentUrl();
                if (player == null || url == null) {
                    break;
                }
                if (!player.setDisplay(surfaceView)) {
                    break;
                }

                if (!player.setDataSource(url)) {
                    break;
                }
                if (((MediaItem) playlist.get(currentIndex)).getTitle() != null) {
                    liveProgramLabel
                            .setText(((MediaItem) playlist
                                    .get(currentIndex)).getTitle());
                }
                player.setPlaybackListener(this);
                player.setErrorListener(this);
                player.setInfoListener(this);
                success = true;
                break;
        }
        if (!success) {
            showErrorDialog();
            stopPlayback();
        } else {
            // Controls start visible without animation; bringToFront draws them above the surface
            // view, and setClickable makes them take their own taps.
            setControlsVisible(true, false);
            final View headerLayout = rootView
                    .findViewById(R.id.dmp_play_header);
            final View footerLayout = rootView
                    .findViewById(R.id.dmp_play_bottom);
            if (headerLayout != null) {
                headerLayout.bringToFront();
                headerLayout.setClickable(true);
            }
            if (footerLayout != null) {
                footerLayout.bringToFront();
                footerLayout.setClickable(true);
            }
            syncVolumeBar();
            // The null check skips layouts without the seek bar container.
            if (rootView.findViewById(R.id.dmp_seekbar_viera) != null) {
                switch (mode) {
                    case 1:
                    case 4:
                        rootView.findViewById(R.id.dmp_seekbar_viera)
                                .setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                    case 3:
                        // Time-based seek modes show the bar; BYTE_RANGE or UNKNOWN on the first
                        // resource removes it with GONE.
                        if (((MediaItem) playlist.get(currentIndex))
                                .getFirstChild().getSeekMode() != SeekMode.BYTE_RANGE
                                && ((MediaItem) playlist.get(currentIndex))
                                .getFirstChild().getSeekMode() != SeekMode.UNKNOWN) {
                            rootView.findViewById(R.id.dmp_seekbar_viera)
                                    .setVisibility(View.VISIBLE);
                        } else {
                            rootView.findViewById(R.id.dmp_seekbar_viera)
                                    .setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Refreshes the volume bar for changes made elsewhere.
     */
    public final void onVolumeChanged() {
        syncVolumeBar();
    }

    /**
     * Dismisses the player's dialog and drops the reference without calling stop or release,
     * clears the surface area, hides the root's parent, resets playlist and mode, then has the
     * activity hide the parent tab and cancel its refresh. With no player it does nothing at all.
     */
    public final void releaseAndHide() {
        if (player != null) {
            player.dismissProgressDialog();
            player = null;
            if (surfaceViewArea != null) {
                surfaceViewArea.removeAllViews();
            }

            ((View) rootView.getParent()).setVisibility(View.GONE);
            playlist = null;
            mode = -1;
            ((DmpActivity) context).setParentTabVisible(false);
            ((DmpActivity) context).cancelRefresh();
        }
    }

    /**
     * Tears down by mode: image mode calls imageProgress.cancel(), clears the picture and hides
     * the screen, and the other modes go through releasePlayer. It then removes pending seek
     * updates, resets playlist and mode to -1, and has the activity hide the parent tab, unlock
     * browsing and cancel its refresh. With mode already -1 only these final steps run.
     */
    public final void stopPlayback() {
        switch (mode) {
            case 1:
                imageProgress.cancel();
                thumbnailView.setImageBitmap(null);
                ((View) rootView.getParent()).setVisibility(View.GONE);
                break;
            case 2:
                releasePlayer();
                break;
            case 3:
                releasePlayer();
                break;
            case 4:
                releasePlayer();
                break;
        }
        if (handler != null) {
            handler.removeMessages(STATUS_CODE_SEEK_UPDATE);
        }
        playlist = null;
        mode = -1;
        ((DmpActivity) context).setParentTabVisible(false);
        ((DmpActivity) context).setBrowsingLocked(false);
        ((DmpActivity) context).cancelRefresh();
    }

    /**
     * Only live view reacts: the player is stopped and released and the surface is dropped, while
     * the player field keeps its reference.
     */
    public final void releaseSurface() {
        switch (mode) {
            case 4:
                if (player != null) {
                    player.stop();
                    player.release();
                    surfaceView = null;
                }
                break;
        }
    }

    public final boolean isStarted() {
        return started;
    }

    /**
     * Prefers the content URL of the resource from findVgaChild and falls back to the first
     * child's. Needs a non-null playlist and a valid currentIndex.
     */
    public final String getCurrentUrl() {
        return (((MediaItem) playlist.get(currentIndex))
                .findVgaChild() != null) ? ((MediaItem) playlist
                .get(currentIndex)).findVgaChild().getContentUrl() : ((MediaItem) playlist
                .get(currentIndex)).getFirstChild().getContentUrl();
    }

    public final int getMode() {
        return mode;
    }

    /**
     * True only when the current item of a non-empty playlist has a LiveViewUpdateId; the same id
     * makes the live-view channel buttons send volume keys instead of changing items.
     */
    public final boolean hasPreviewUrl() {
        return playlist != null && !playlist.isEmpty()
                && ((MediaItem) playlist.get(currentIndex)).getLiveViewUpdateId() != null;
    }

    /**
     * Dispatches on mode first and then on the view id, so one id can act differently per mode;
     * with mode -1 every click is ignored. Previous and next steps wrap. Example: in a three-item
     * list, back from 0 gives 2 and skip from 2 gives 0.
     */
    @Override
    public final void onClick(final View view) {
        String current;
        switch (mode) {
            case 1:
                switch (view.getId()) {
                    case R.id.btn_dmp_back:
                        if (currentIndex <= 0) {
                            currentIndex = playlist.size() - 1;
                        } else {
                            currentIndex--;
                        }
                        imageProgress.cancel();
                        startLoading(true);
                        break;
                    case R.id.dmp_image_player:
                        // Tapping the picture toggles the controls only in landscape; in portrait
                        // the tap does nothing.
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            toggleControls();
                        }
                        break;
                    // Starts a slideshow: cancels any load, shows pause, marks imageProgress busy
                    // and posts the first renderer event 15 s later; onBitmapLoaded schedules each
                    // later one.
                    case R.id.btn_dmp_play:
                        imageProgress.cancel();
                        updatePlayPauseButtons(false);
                        Message message = new Message();
                        message.what = STATUS_CODE_RENDERER_EVENT;
                        message.arg1 = 1;
                        imageProgress.busy = true;
                        handler.sendMessageDelayed(message, 15000);
                        break;
                    case R.id.btn_dmp_pause:
                        imageProgress.cancel();
                        updatePlayPauseButtons(true);
                        break;
                    case R.id.btn_dmp_skip:
                        if (currentIndex >= playlist.size() - 1) {
                            currentIndex = 0;
                        } else {
                            currentIndex++;
                        }
                        imageProgress.cancel();
                        // Stepping by hand cancels the current load and shows the spinner for the
                        // new image.
                        startLoading(true);
                        break;
                    case R.id.btn_dmp_done:
                        started = false;
                        stopPlayback();
                        break;
                    // Each mute button sends RegionConfig's mute key for its index through
                    // TvController; which button is visible follows updateMuteButtons.
                    case R.id.btn_dmp_tv_mute_on:
                        TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getMuteKey(0));
                        break;
                    case R.id.btn_dmp_tv_mute_off:
                        TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getMuteKey(1));
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (view.getId()) {
                    case R.id.btn_dmp_back:
                        // Back either rewinds or steps back. When the current item is MPEG with
                        // time-based seeking, has a positive resume point and no rewind is
                        // pending, it seeks to 0 and sets restartPending. Otherwise it moves to
                        // the previous item and starts that item at its own resume point. Example:
                        // an item resumed at 40,000 ms rewinds on the first press and goes back on
                        // the second.
                        player.stop();
                        ResourceInfo resource = ((MediaItem) playlist
                                .get(currentIndex)).findVgaChild();
                        if (resource != null && resource.isMpegVideo()
                                && (resource.getSeekMode() == SeekMode.BYTE_AND_TIME
                                || resource.getSeekMode() == SeekMode.TIME_BASE)
                                && resource.getResumeMillis() > 0
                                && !restartPending) {
                            player.seekTo(0);
                            seekOffset = 0;
                            restartPending = true;
                        } else {
                            restartPending = false;
                            if (currentIndex <= 0) {
                                currentIndex = playlist.size() - 1;
                            } else {
                                --currentIndex;
                            }
                            // Only DlnaPlayer positions carry an offset, so it is reset for the
                            // new item and set again below if that item resumes.
                            if (player instanceof DlnaPlayer) {
                                seekOffset = 0;
                            }
                            resource = ((MediaItem) playlist
                                    .get(currentIndex)).findVgaChild();
                            if (resource != null && resource.isMpegVideo()) {
                                if (resource.getSeekMode() == SeekMode.BYTE_AND_TIME
                                        || resource.getSeekMode() == SeekMode.TIME_BASE) {
                                    player.seekTo(resource
                                            .getResumeMillis());
                                    timeSeekBar.setProgress(resource
                                            .getResumeMillis());
                                    seekOffset = resource
                                            .getResumeMillis();
                                }
                            }
                        }
                        // Either branch reloads the player: the title and date are updated, then
                        // the URL is set and prepare is called.
                        current = getCurrentUrl();
                        fileNameText.setText(((MediaItem) playlist.get(currentIndex)).getTitle());
                        fileDateText.setText(((MediaItem) playlist.get(currentIndex)).getDate());
                        player.setDataSource(current);
                        player.prepare();
                        break;
                    case R.id.btn_dmp_play:
                        // The buttons swap first, then the player is told to play or pause.
                        updatePlayPauseButtons(false);
                        player.play();
                        break;
                    case R.id.btn_dmp_pause:
                        updatePlayPauseButtons(true);
                        player.pause();
                        break;
                    case R.id.btn_dmp_skip:
                        // Skip always moves on and never rewinds, so it clears restartPending; the
                        // next item starts at its resume point when it supports time seeking.
                        restartPending = false;
                        player.stop();
                        if (currentIndex >= playlist.size() - 1) {
                            currentIndex = 0;
                        } else {
                            ++currentIndex;
                        }
                        if (player instanceof DlnaPlayer) {
                            seekOffset = 0;
                        }
                        resource = ((MediaItem) playlist.get(currentIndex)).findVgaChild();
                        if (resource != null && resource.isMpegVideo()) {
                            if (resource.getSeekMode() == SeekMode.BYTE_AND_TIME
                                    || resource.getSeekMode() == SeekMode.TIME_BASE) {
                                player.seekTo(resource.getResumeMillis());
                                timeSeekBar.setProgress(resource.getResumeMillis());
                                seekOffset = resource.getResumeMillis();
                            }
                        }
                        current = getCurrentUrl();
                        fileNameText.setText(((MediaItem) playlist.get(currentIndex)).getTitle());
                        fileDateText.setText(((MediaItem) playlist.get(currentIndex)).getDate());
                        player.setDataSource(current);
                        player.prepare();
                        break;
                    case R.id.dmp_video_player_surfaceview_area:
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            toggleControls();
                        }
                        break;
                    case R.id.btn_dmp_done:
                        started = false;
                        stopPlayback();
                        break;
                    case R.id.btn_dmp_tv_mute_on:
                        TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getMuteKey(0));
                        break;
                    case R.id.btn_dmp_tv_mute_off:
                        TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getMuteKey(1));
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (view.getId()) {
                    case R.id.btn_dmp_back:
                        // Music has no resume logic: stop, move with wrap, show the title, set the
                        // new source and prepare.
                        player.stop();
                        if (currentIndex <= 0) {
                            currentIndex = playlist.size() - 1;
                        } else {
                            --currentIndex;
                        }
                        current = getCurrentUrl();
                        fileNameText.setText(((MediaItem) playlist.get(currentIndex)).getTitle());
                        player.setDataSource(current);
                        player.prepare();
                        break;
                    case R.id.btn_dmp_play:
                        updatePlayPauseButtons(false);
                        player.play();
                        break;
                    case R.id.btn_dmp_pause:
                        updatePlayPauseButtons(true);
                        player.pause();
                        break;
                    case R.id.btn_dmp_skip:
                        player.stop();
                        if (currentIndex >= playlist.size() - 1) {
                            currentIndex = 0;
                        } else {
                            ++currentIndex;
                        }
                        current = getCurrentUrl();
                        fileNameText.setText(((MediaItem) playlist.get(currentIndex)).getTitle());
                        player.setDataSource(current);
                        player.prepare();
                        break;
                    case R.id.btn_dmp_done:
                        started = false;
                        stopPlayback();
                        break;
                    case R.id.btn_dmp_tv_mute_on:
                        TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getMuteKey(0));
                        break;
                    case R.id.btn_dmp_tv_mute_off:
                        TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getMuteKey(1));
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (view.getId()) {
                    case R.id.dmp_video_player_surfaceview_area:
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            toggleControls();
                        }
                        break;
                    case R.id.btn_dmp_done:
                        started = false;
                        stopPlayback();
                        break;
                    case R.id.btn_dmp_tv_mute_on:
                        TvController
                                .getInstance()
                                .sendRemoteKey(
                                        RegionConfig.getInstance()
                                                .getMuteKey(0));
                        break;
                    case R.id.btn_dmp_tv_mute_off:
                        TvController
                                .getInstance()
                                .sendRemoteKey(
                                        RegionConfig.getInstance()
                                                .getMuteKey(1));
                        break;
                    case R.id.btn_dmp_ch_down:
                        // muted mirrors the TV power state passed to updateMuteButtons; it is true
                        // when the TV is not powered on. When muted, the button sends a channel
                        // key to the TV. Otherwise, an item with LiveViewUpdateID sends a volume key,
                        // and one without steps through the playlist, wrapping at the ends. Down
                        // uses key index 1.
                        if (muted) {
                            TvController
                                    .getInstance()
                                    .sendRemoteKey(
                                            RegionConfig.getInstance()
                                                    .getDmsChannelKey(1));
                        } else {
                            if (((MediaItem) playlist.get(currentIndex)).getLiveViewUpdateId() != null) {
                                TvController.getInstance().sendRemoteKey(
                                        RegionConfig.getInstance()
                                                .getVolumeKey(1));
                            } else {
                                player.stop();
                                if (currentIndex <= 0) {
                                    currentIndex = playlist.size() - 1;
                                } else {
                                    --currentIndex;
                                }
                                current = getCurrentUrl();
                                player.setDataSource(current);
                                player.prepare();
                            }
                        }
                        break;
                    case R.id.btn_dmp_ch_up:
                        if (muted) {
                            TvController
                                    .getInstance()
                                    .sendRemoteKey(
                                            RegionConfig.getInstance()
                                                    .getDmsChannelKey(0));
                        } else {
                            if (((MediaItem) playlist.get(currentIndex)).getLiveViewUpdateId() != null) {
                                TvController.getInstance().sendRemoteKey(
                                        RegionConfig.getInstance()
                                                .getVolumeKey(0));
                            } else {
                                player.stop();
                                if (currentIndex >= playlist.size() - 1) {
                                    currentIndex = 0;
                                } else {
                                    ++currentIndex;
                                }
                                current = getCurrentUrl();
                                player.setDataSource(current);
                                player.prepare();
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Opens the jump bar only when the current item has no resource from findVgaChild or that
     * resource is not MPEG video; MPEG items get nothing. Any earlier bar is hidden first. The new
     * bar covers the activity's content, shows the item's thumbnail centred on the last touch-down
     * point, and is tagged with the first content URL that onSelected checks. Returns false, so
     * the long click is not reported as consumed.
     */
    @Override
    public final boolean onLongClick(final View view) {
        if (playlist == null
                || ((MediaItem) playlist.get(currentIndex)).findVgaChild() == null
                || !((MediaItem) playlist.get(currentIndex)).findVgaChild()
                .isMpegVideo()) {
            longPressed = true;
            if (jumpBar != null) {
                jumpBar.setVisibility(View.GONE);
                jumpBar = null;
            }
            // The metrics of the activity's default display size the jump bar.
            final DisplayMetrics metrics = new DisplayMetrics();
            final Activity activity = (Activity) context;
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            jumpBar = new OperationFrameView(context, metrics);
            jumpBar.setListener(this);
            jumpBar.setCenterBitmap(((MediaItem) playlist.get(currentIndex))
                    .getThumbnail());
            final Bitmap rightButton = BitmapFactory.decodeResource(
                    activity.getResources(),
                    R.drawable.common_dlna_hedder_list_dmp_jump_bar_down_icon);
            final Bitmap cursor = BitmapFactory.decodeResource(
                    activity.getResources(),
                    R.drawable.image_common_flick_guide_down);
            jumpBar.setButtonBitmaps(rightButton, cursor);
            jumpBar.setCenter(touchDownX, touchDownY);
            // addContentView lays the bar over the whole activity; closing it later only hides it
            // with GONE.
            activity.addContentView(jumpBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            jumpBar.setTag(((MediaItem) playlist.get(currentIndex))
                    .getFirstChild().getContentUrl());
        }
        return false;
    }

    /**
     * Records every touch-down point for onLongClick and returns false, so the down still reaches
     * click and long-click detection. After a long press, later events go to the jump bar; moves
     * are consumed and the final up is not.
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            result = false;
            touchDownX = (int) event.getX();
            touchDownY = (int) event.getY();
        } else if (longPressed) {
            jumpBar.onTouch(view, event);
            result = event.getAction() != MotionEvent.ACTION_UP;
        }
        return result;
    }

    /**
     * Puts the title of the first playlist item, not of the current one, on the live info panel,
     * slides the panel in and asks infoAnimator to hide it later. Returns false only for a null or
     * empty playlist.
     */
    public final boolean showLiveInfo() {
        boolean result = false;
        if (playlist == null) {
            result = false;
        } else if (playlist.isEmpty()) {
            result = false;
        } else {
            if (((MediaItem) playlist.get(0)).getTitle() != null) {
                liveProgramText.setText(((MediaItem) playlist.get(0)).getTitle());
            }
            if (liveInfoLayout != null) {
                final Animation slideInDown = AnimationUtils.loadAnimation(
                        context, R.anim.slide_down_in);
                liveInfoLayout.setAnimation(slideInDown);
                liveInfoLayout.setVisibility(View.VISIBLE);
                infoAnimator.scheduleHide(context, liveInfoLayout);
            }
            result = true;
        }
        return result;
    }

    /**
     * Time-bar listener for video and music. Bar values are milliseconds and, for a DlnaPlayer,
     * include seekOffset, which is subtracted before a label is drawn or a seek is made.
     */
    private class SeekBarListener implements
            SeekBar.OnSeekBarChangeListener {

        /** Restarts a DlnaPlayer's stream in mode 2 from where the bar is released. */
        private final com.zennolor.pavc.viera.utility.SeekBarListener restart =
                new com.zennolor.pavc.viera.utility.SeekBarListener(DmpPlayerController.this);

        /**
         * Forwards every change to the restart helper first. Then, only for user drags while a
         * surface exists, it rebuilds the label as HH:MM:SS and moves it over the thumb. Example:
         * progress 3,725,000 with no offset gives 3725 s, shown as 01:02:05.
         */
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress,
                                      final boolean fromTouch) {
            restart.onProgressChanged(seekBar, progress, fromTouch);
            if (fromTouch && surfaceView != null) {
                int convertedProgress = player instanceof DlnaPlayer ? progress
                        - seekOffset : progress;
                final int duration = seekBar.getMax();
                // A negative value, where the thumb sits before a DlnaPlayer's offset, shows as
                // zero, and the seconds wrap every 24 hours.
                int seconds = convertedProgress < 0 ? 0 : convertedProgress / 1000;
                seconds %= 86400;
                int hours = seconds / 3600;
                if (hours < 10) {
                    seekTimeText.setText("0" + hours);
                } else {
                    seekTimeText.setText(Integer.toString(hours));
                }
                int minutes = seconds % 3600 / 60;
                if (minutes < 10) {
                    seekTimeText.append(":0" + minutes);
                } else {
                    seekTimeText.append(":" + minutes);
                }
                int remaining = seconds % 3600 % 60;
                if (remaining < 10) {
                    seekTimeText.append(":0" + remaining);
                } else {
                    seekTimeText.append(":" + remaining);
                }
                final int seekbarLeft = seekBar.getLeft();
                final int seekbarRight = seekBar.getRight();
                final int seekbarWidth = seekbarRight - seekbarLeft;
                // Places the label the way updateSeekBar does, but from the offset-adjusted value.
                final int seekbarOut = seekbarLeft + (int) ((long) seekbarWidth
                        * convertedProgress / duration);
                final int thumbWidth = seekTimeText.getWidth();
                final int layoutLeft = seekbarOut - thumbWidth / 2;
                final int layoutRight = layoutLeft + thumbWidth;
                final int layoutTop = seekTimeText.getTop();
                final int layoutBottom = seekTimeText.getBottom();
                seekTimeText.layout(layoutLeft, layoutTop, layoutRight,
                        layoutBottom);
                seekTimeText.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Stops updateSeekBar from writing bar progress until the drag ends.
         */
        public void onStartTrackingTouch(final SeekBar seekBar) {
            seeking = true;
        }

        /**
         * A DlnaPlayer in mode 2 restarts its stream from the bar's position. Otherwise seeks only
         * while a surface exists. Either way hides the label without giving up its space.
         * Example: on a DlnaPlayer in another mode, a bar at 90,000 with seekOffset 60,000 seeks
         * the player to 30,000.
         */
        public void onStopTrackingTouch(final SeekBar seekBar) {
            seeking = false;
            final int converted = player instanceof DlnaPlayer ? seekBar
                    .getProgress() - seekOffset : seekBar.getProgress();
            if (mode == 2 && player instanceof DlnaPlayer) {
                restart.onStopTrackingTouch(seekBar);
            } else if (surfaceView != null) {
                player.seekTo(converted);
            }
            seekTimeText.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Only user drags change the system volume, so the setProgress calls from syncVolumeBar and
     * setRootView do not feed back into AudioManager.
     */
    private class VolumeBarListener implements
            SeekBar.OnSeekBarChangeListener {

        public VolumeBarListener() {
        }

        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress,
                                      final boolean fromTouch) {
            if (fromTouch) {
                // STREAM_MUSIC is the stream the bar's range was read from. Flags 0 change the
                // volume without showing the system volume UI.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
            // Touching the volume bar in video mode shows the controls without animation; other
            // modes leave them as they are.
            if (mode == 2) {
                setControlsVisible(true, false);
            }
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
        }

    }
}
