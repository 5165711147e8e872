/*
 * Bridges MediaPlayer end-of-track callbacks to the owning PlaybackView, working directly on its
 * package-visible fields and static helpers. It keeps no state of its own besides the owner
 * reference.
 */
package com.zennolor.pavc.viera.view;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {

    final PlaybackView owner;

    AudioCompletionListener(PlaybackView owner) {
        this.owner = owner;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Pins the seek bar to the full audio duration; in remote mode the top-bar icon is reset
        // instead of the bottom one. Then playback advances to the next item.
        owner.timeSeekBar.setProgress(owner.audioPlayer.getDuration());
        if (owner.isRemote) {
            PlaybackView.setTopPlayIconShown(owner, false);
        } else {
            owner.setBottomPlayIconShown(false);
        }
        PlaybackView.playNextItem(owner);
    }
}
