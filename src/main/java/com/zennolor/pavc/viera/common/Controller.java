/*
 * Gives a player one common surface: each operation returns a success flag or a neutral value, and
 * four listener slots hold the callbacks a subclass may fire.
 */
package com.zennolor.pavc.viera.common;

import android.content.Context;
import android.view.View;

/**
 * Base player controller whose defaults do nothing and report failure; subclasses override what
 * they support. The listener fields start null, so check them before calling.
 */
public class Controller {
    protected PlaybackListener playbackListener = null;
    protected ErrorListener errorListener = null;
    protected CompletionListener completionListener = null;
    protected InfoListener infoListener = null;

    public boolean setDisplay(View view) {
        return false;
    }

    public boolean open(Context context) {
        return false;
    }

    public boolean setDataSource(String path) {
        return false;
    }

    /**
     * Returns 0 instead of a failure flag, so an unsupported controller can't be told apart from
     * position zero.
     */
    public int getCurrentPosition() {
        return 0;
    }

    public boolean prepare() {
        return false;
    }

    public boolean release() {
        return false;
    }

    public boolean stop() {
        return false;
    }

    public boolean play() {
        return false;
    }

    public boolean pause() {
        return false;
    }

    /**
     * Returns nothing, so a caller can't tell this no-op from a seek that took effect.
     */
    public void seekTo(int position) {
    }

    public boolean setContentSize(long contentSize) {
        return false;
    }

    public void dismissProgressDialog() {
    }

    /**
     * Each setter replaces the single listener of its kind; a second registration drops the first,
     * and null empties the slot.
     */
    public final void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public final void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final void setInfoListener(InfoListener infoListener) {
        this.infoListener = infoListener;
    }

    public final void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }
}
