package com.zennolor.pavc.viera.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zennolor.pavc.viera.nrc.R;

import java.io.IOException;

/**
 * LocalPlayer.java
 * 端末内のコンテンツ再生クラス
 * MediaPlayerをラップする
 */
public final class LocalPlayer extends Controller
    implements
        MediaPlayer.OnCompletionListener,  // 完了イベント
        MediaPlayer.OnErrorListener,       // エラーイベント
        MediaPlayer.OnInfoListener,        // 情報取得イベント
        MediaPlayer.OnPreparedListener,    // 再生準備完了イベント
        SurfaceHolder.Callback             // サーフェス制御イベント
{
    /**
     * State runs UNKNOWN → INIT (open) → PREPARING (prepare) → PREPARED (onPrepared) → STARTED
     * or PAUSED. stop returns to INIT and release returns to UNKNOWN. Each step returns
     * false in any other state.
     */
    private MediaPlayer mediaPlayer = null;
    private MediaPlayState state = MediaPlayState.MEDIA_PLAY_UNKNOWN;
    private Context context = null;
    private ProgressDialog progressDialog = null;

    /**
     * コンストラクタ
     */
    public LocalPlayer()
    {
    }

    /**
     * 位置変更処理
     */
    @Override
    public final void seekTo(int progress)
    {
        // Seeks directly in the MediaPlayer. A player must exist, otherwise this throws.
        mediaPlayer.seekTo(progress);
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#prepare()
     */
    @Override
    public final boolean prepare()
    {
        // Starts async preparing and shows the progress dialog. It is reached from surfaceCreated
        // and does nothing outside INIT.
        boolean hasNext = false;
        // start action
        if(      mediaPlayer       != null
              && state             == MediaPlayState.MEDIA_PLAY_INIT )
        {
            try {
                mediaPlayer.prepareAsync();
            }
            catch (IllegalStateException e) {
                e.printStackTrace();
                // On failure the state stays INIT and no dialog is shown.
                return hasNext;
            }

            // The dialog is built once per player and then reused. It needs the context stored by
            // open.
            if( progressDialog == null && context != null )
            {
                // ダイアログの生成
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                RegionConfig config = RegionConfig.getInstance();
                progressDialog.setMessage(config.getLocationName(context, 61));

                Resources res = context.getResources();
                Drawable d = res.getDrawable(R.drawable.contents_flick_thumbnail_guid_down);
                progressDialog.setIndeterminateDrawable(d);
                progressDialog.setCancelable(true);
            }

            // ダイアログの開始
            if( progressDialog != null )
            {
                progressDialog.show();
            }

            // onPrepared later dismisses the dialog and moves on to PREPARED.
            state = MediaPlayState.MEDIA_PLAY_PREPARING;
            hasNext = true;
        }

        return hasNext;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#setContentSize(long)
     */
    @Override
    public final boolean setContentSize(final long contentSize)
    {
        // Local files need nothing on a time update. The result is always true.
        return true;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#open(android.content.Context)
     */
    @Override
    public final boolean open(final Context context)
    {
        boolean hasNext = false;

        // Only one MediaPlayer per instance. A second call before release returns false.
        if(      mediaPlayer == null
              && context     != null
              && state       == MediaPlayState.MEDIA_PLAY_UNKNOWN )
        {
            // Kept for building the progress dialog in prepare.
            this.context = context;
            // Create MediaPlayer
            mediaPlayer = new MediaPlayer();
            if( mediaPlayer != null )
            {
                // Bind events
                mediaPlayer.setOnErrorListener(this);

                // change to next state
                this.state = MediaPlayState.MEDIA_PLAY_INIT;
                hasNext = true;
            }
        }

        return hasNext;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#setDisplay(android.view.View)
     */
    @Override
    public final boolean setDisplay(final View view)
    {
        boolean hasNext = false;

        // Only a SurfaceView in INIT is accepted. Any other view returns false and leaves the
        // current display attached.
        if(      mediaPlayer != null
              && view        != null
              && view instanceof SurfaceView
              && state       == MediaPlayState.MEDIA_PLAY_INIT )
        {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            // Push buffers is the surface type MediaPlayer video needs on older Android versions;
            // newer ones set it automatically.
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            // Bind events
            holder.addCallback(this);

            hasNext = true;
        }
        return hasNext;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#setDataSource(java.lang.String)
     */
    @Override
    public final boolean setDataSource(final String path)
    {
        boolean hasNext = false;

        if( mediaPlayer != null
            && path != null 
            && state == MediaPlayState.MEDIA_PLAY_INIT )
        {
            try {
                // path goes straight to the player. A bad path or a repeated call surfaces as one
                // of the exceptions below and returns false, with the state left at INIT.
                mediaPlayer.setDataSource(path);

                // check if media is prepared
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnInfoListener(this);
            
                // change to next state
                hasNext = true;
            }
            catch (IllegalArgumentException e) { e.printStackTrace(); }
            catch (IllegalStateException e)    { e.printStackTrace(); }
            catch (IOException e)             { e.printStackTrace(); }
        }
        return hasNext;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#play()
     */
    @Override
    public final boolean play()
    {
        // Starts or resumes playback, but only from PAUSED or PREPARED. onPlay fires before start.
        boolean hasNext = false;

        if(      mediaPlayer != null
              && (state == MediaPlayState.MEDIA_PLAY_PAUSED
                         || state == MediaPlayState.MEDIA_PLAY_PREPARED) )
        {
            if( playbackListener != null )
            {
                // 再生開始
                playbackListener.onPlay();
            }

            mediaPlayer.start();

            state = MediaPlayState.MEDIA_PLAY_STARTED;
            hasNext = true;
        }

        return hasNext;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#pause()
     */
    @Override
    public final boolean pause()
    {
        // Pauses playback, but only from STARTED or PREPARED.
        boolean hasNext = false;

        if(      mediaPlayer != null
              && (state == MediaPlayState.MEDIA_PLAY_STARTED
                         || state == MediaPlayState.MEDIA_PLAY_PREPARED) )
        {
            mediaPlayer.pause();

            state = MediaPlayState.MEDIA_PLAY_PAUSED;
            hasNext = true;
        }

        return hasNext;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#stop()
     */
    @Override
    public final boolean stop()
    {
        // action for free
        boolean hasNext = false;
        // Resets the player back to INIT from any state, ready for a new setDataSource.
        if( mediaPlayer != null )
        {
            mediaPlayer.reset();

            state = MediaPlayState.MEDIA_PLAY_INIT;
            if( playbackListener != null )
            {
                // 再生停止
                playbackListener.onStop();
            }
            // Success, change to next state
            hasNext = true;
        }

        return hasNext;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#release()
     */
    @Override
    public final boolean release()
    {
        // action for free
        boolean hasNext = false;
        // Releases the player in any state, after which open can create a new one.
        if( mediaPlayer != null )
        {
            mediaPlayer.release();
            mediaPlayer = null;

            state = MediaPlayState.MEDIA_PLAY_UNKNOWN;
            // Success, change to next state
            hasNext = true;
        }

        return hasNext;
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#getCurrentPosition()
     */
    @Override
    public final int getCurrentPosition()
    {
        // Requires a player to exist, that is, after open and before release.
        return mediaPlayer.getCurrentPosition();
    }

    /* (非 Javadoc)
     * @see com.zennolor.pavc.viera.common.Controller#dismissProgressDialog()
     */
    @Override
    public final void dismissProgressDialog()
    {
        // ダイアログの終了
        if( progressDialog != null )
        {
            // Only the progress dialog is closed. The MediaPlayer is left untouched.
            progressDialog.dismiss();
        }
    }

    /* (非 Javadoc)
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public final void onCompletion(final MediaPlayer mp)
    {
        if( completionListener != null )
        {
            completionListener.onCompletion();
        }
    }

    /* (非 Javadoc)
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     */
    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra)
    {
        // エラー通知
        if( errorListener != null )
        {
            errorListener.onError();
        }

        // 後始末
        dismissProgressDialog();

        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /* (非 Javadoc)
     * @see android.media.MediaPlayer.OnInfoListener#onInfo(android.media.MediaPlayer, int, int)
     */
    @Override
    public final boolean onInfo(final MediaPlayer mp, final int what, final int extra)
    {
        boolean hasNext = false;
        // Forwards the info code what as the position value and drops extra. Returns false when no
        // listener is set.
        if( infoListener != null )
        {
            // 情報の種類を通知する
            infoListener.onInfo(what);
            hasNext = true;
        }

        return hasNext;
    }

    /* (非 Javadoc)
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public final void onPrepared(final MediaPlayer mp)
    {
        // Order matters. The state must be PREPARED before play is called at the end,
        // otherwise playback would not start.
        if( playbackListener != null )
        {
            // 再生準備完了
            playbackListener.onPrepared();
        }

        // 後始末
        dismissProgressDialog();

        // 状態遷移
        state = MediaPlayState.MEDIA_PLAY_PREPARED;
        // 再生開始
        play();
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceChanged(
     *  android.view.SurfaceHolder, int, int, int)
     */
    @Override
    public final void surfaceChanged(
            final SurfaceHolder holder,
            final int format,
            final int width,
            final int height)
    {
        // no-operation
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {
        if(      mediaPlayer != null
              && holder      != null )
        {
            // The display is bound before prepare, so preparing runs with a surface attached.
            mediaPlayer.setDisplay(holder);
            // Bind display to MediaPlayer, step forward
             this.prepare();
        }
    }

    /* (非 Javadoc)
     * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {
        if( mediaPlayer != null && holder != null )
        {
            // Only the display is detached. The playback state is unchanged.
            mediaPlayer.setDisplay(null);
        }
    }
}
