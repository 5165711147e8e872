/*
 * Runs when the player is prepared. It takes the start position and play or pause flag from a
 * PlayState, or starts at 0 and plays when there is none. It then sets the owning PlaybackView's
 * duration for the current item and starts its progress updates. Finally it either drives the
 * local video view or only sets the top icon for remote playback.
 */
package com.zennolor.pavc.viera.view;

import android.media.MediaPlayer;

import com.zennolor.pavc.viera.activity.state.PlayState;
import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.utility.MediaUtils;

/**
 * Applies the saved play state once the media is ready, or plays from the start when there is
 * none.
 */
final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final PlaybackView owner;
    private final PlayState state;

    VideoPreparedListener(PlaybackView owner, PlayState state) {
        this.owner = owner;
        this.state = state;
    }

    public final void onPrepared(MediaPlayer player) {
        boolean playing;
        int position;
        if (this.state != null) {
            playing = this.state.isPlaying();
            // A negative saved position is treated as 0.
            if (this.state.getPosition() < 0) {
                position = 0;
            } else {
                position = this.state.getPosition();
            }
        } else {
            playing = true;
            position = 0;
        }

        // owner.items is read at owner.currentIndex twice, so that index must point at an existing
        // item by the time preparation ends; get throws otherwise.
        ContentItem item = (ContentItem)this.owner.items.get(this.owner.currentIndex);
        // The duration is parsed from the item's date text when it is present; otherwise it comes
        // from the video view.
        if (item.getDateText() != null) {
            this.owner.duration = MediaUtils.parseDurationMillis(((ContentItem)this.owner.items.get(this.owner.currentIndex)).getDateText());
        } else {
            this.owner.duration = this.owner.videoView.getDuration();
        }

        PlaybackView.updateProgress(this.owner, -1);
        PlaybackView.scheduleProgressUpdates(this.owner, true);
        // The bottom icon is shown exactly when playback begins paused, because it receives the
        // negated playing flag.
        if (!this.owner.isRemote) {
            this.owner.setBottomPlayIconShown(!playing);
            // Local playback always seeks and starts, then pauses at once if the saved state was
            // paused.
            this.owner.videoView.seekTo(position);
            this.owner.videoView.start();
            // Example: a state with position 5000 and playing false seeks to 5000, starts, pauses
            // at once, and leaves the bottom play icon shown.
            if (!playing) {
                this.owner.videoView.pause();
            }
        } else {
            // For remote playback, the flag passed says whether to begin paused.
            PlaybackView.setTopPlayIconShown(this.owner, !playing);
        }

    }
}
