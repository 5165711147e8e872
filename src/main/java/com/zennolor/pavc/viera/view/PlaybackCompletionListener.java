package com.zennolor.pavc.viera.view;

import android.media.MediaPlayer;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final PlaybackView owner;

    PlaybackCompletionListener(PlaybackView owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Pins the seek bar to the full audio duration; in remote mode the remote side is stopped
        // instead of only resetting the icon.
        owner.timeSeekBar.setProgress(owner.audioPlayer.getDuration());
        if (owner.isRemote) {
            PlaybackView.stopRemote(owner, false);
        } else {
            owner.setBottomPlayIconShown(false);
        }
        PlaybackView.updateLayoutVisibility(owner);
    }
}
