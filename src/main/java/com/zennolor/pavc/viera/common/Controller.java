package com.zennolor.pavc.viera.common;

import android.content.Context;
import android.view.View;

/**
 * Base controller whose defaults report nothing as active, loading, paused or seekable; subclasses
 * override what they support. The listener fields start null, so check them before calling.
 */
public class Controller {
    protected PlaybackListener playbackListener = null;
    protected UpdateListener updateListener = null;
    protected StateListener stateListener = null;
    protected PositionListener positionListener = null;

    public boolean canFocus(View view) {
        return false;
    }

    public boolean canOpen(Context context) {
        return false;
    }

    public boolean canSearch(String str) {
        return false;
    }

    public int getProgress() {
        return 0;
    }

    public boolean isActive() {
        return false;
    }

    public boolean isFinished() {
        return false;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isPaused() {
        return false;
    }

    public boolean isSeekable() {
        return false;
    }

    public void onIndexChange(int i) {
    }

    public boolean onTimeUpdate(long j) {
        return false;
    }

    public void reset() {
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public final void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public final void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }

    public final void setPositionListener(PositionListener positionListener) {
        this.positionListener = positionListener;
    }

    public final void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }
}
