/*
 * Once the local audio player has prepared a track, restores the saved play state into the owning
 * PlaybackView. It settles the duration, refreshes the progress and starts the periodic updates,
 * sets the play icon and, outside remote mode, seeks and starts the player. The PlayState given at
 * construction is read each time onPrepared fires, and a null state means a fresh start.
 */
package com.zennolor.pavc.viera.view;

import android.media.MediaPlayer;

import com.zennolor.pavc.viera.activity.state.PlayState;
import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.utility.MediaUtils;

final class AudioPreparedListener implements MediaPlayer.OnPreparedListener {

    /**
     * Saved play flag and position to restore, or null.
     */
    private final PlayState state;

    final PlaybackView owner;

    AudioPreparedListener(PlaybackView owner, PlayState state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // With no saved state, playback starts at 0 and plays. A negative saved position also
        // falls back to 0.
        boolean playing = true;
        int position = 0;
        if (state != null) {
            playing = state.isPlaying();
            if (state.getPosition() >= 0) {
                position = state.getPosition();
            }
        }
        // A non-null date text on the current item is parsed as the duration in milliseconds.
        // Otherwise the player's own duration is used.
        if (((ContentItem) owner.items.get(owner.currentIndex)).getDateText() != null) {
            owner.duration = MediaUtils.parseDurationMillis(((ContentItem) owner.items.get(owner.currentIndex)).getDateText());
        } else {
            owner.duration = owner.audioPlayer.getDuration();
        }
        // The -1 asks updateProgress to read the position afresh, as the periodic handler does, so
        // the bar reflects the new duration at once.
        PlaybackView.updateProgress(owner, -1);
        PlaybackView.scheduleProgressUpdates(owner, true);
        // In remote mode the local player is neither seeked nor started. The top play icon is
        // shown if the saved state was paused.
        if (owner.isRemote) {
            PlaybackView.setTopPlayIconShown(owner, !playing);
            return;
        }
        owner.setBottomPlayIconShown(!playing);
        owner.audioPlayer.seekTo(position);
        owner.audioPlayer.start();
        // A paused saved state is still started and then paused, leaving the player at the seeked
        // position.
        if (!playing) {
            owner.audioPlayer.pause();
        }
    }
}
