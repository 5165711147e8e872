package com.zennolor.pavc.viera.view;

import android.media.MediaPlayer;

final class ProgressCompletionListener implements MediaPlayer.OnCompletionListener {

    final PlaybackView owner;

    ProgressCompletionListener(PlaybackView owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Pins the seek bar to the full video duration; in remote mode the remote side is stopped
        // instead of only resetting the icon.
        owner.timeSeekBar.setProgress(owner.videoView.getDuration());
        if (owner.isRemote) {
            PlaybackView.stopRemote(owner, false);
        } else {
            owner.setBottomPlayIconShown(false);
        }
        PlaybackView.updateLayoutVisibility(owner);
    }
}
