/*
 * When a video finishes, moves the owning PlaybackView's seek bar to the end, clears the play icon
 * of the bar the remote flag selects (top when remote, bottom otherwise), and has that view play
 * its next item.
 */
package com.zennolor.pavc.viera.view;

import android.media.MediaPlayer;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    final PlaybackView owner;

    VideoCompletionListener(PlaybackView owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Pins the seek bar to the full video duration; in remote mode the top-bar icon is reset
        // instead of the bottom one. Then playback advances to the next item.
        owner.timeSeekBar.setProgress(owner.videoView.getDuration());
        if (owner.isRemote) {
            PlaybackView.setTopPlayIconShown(owner, false);
        } else {
            owner.setBottomPlayIconShown(false);
        }
        PlaybackView.playNextItem(owner);
    }
}
