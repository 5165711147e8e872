/*
 * Maps user drags on a volume seek bar to the music stream volume. The first move of each drag
 * decides whether the drag is a slow slide or a jump.
 */
package com.zennolor.pavc.viera.utility;

import android.media.AudioManager;
import android.widget.SeekBar;

final class VolumeBarListener implements SeekBar.OnSeekBarChangeListener {
    
    final DmpPlayerController owner;
    
    private int dragDirection;
    private int lastProgress;

    VolumeBarListener(DmpPlayerController controller) {
	owner = controller;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {

            // The first change after touch-down sets the direction: a move smaller than max / 5 +
            // 1 is a slide (1), and anything larger is a jump (-1). With max 15 the threshold is
            // 4.
            if (dragDirection == 0) {
                int directionThreshold = (seekBar.getMax() / 5) + 1;
                int diff = Math.abs(progress - lastProgress);

                if (diff < directionThreshold) {
                    dragDirection = 1;
                } else {
                    dragDirection = -1;
                }
            }

            // A slide moves at most 2 steps per change, so from 5 a report of 9 is clamped to 7. A
            // jump resets the bar to where the drag started and sets no volume. The setProgress
            // calls come back here with fromUser false and are ignored.
            if (dragDirection == 1) {

                if (progress > lastProgress + 1) {
                    progress = lastProgress + 2;
                    seekBar.setProgress(progress);
                } else if (progress < lastProgress - 1) {
                    progress = lastProgress - 2;
                    seekBar.setProgress(progress);
                }

                lastProgress = seekBar.getProgress();
                owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);

            } else {
                seekBar.setProgress(lastProgress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        dragDirection = 0;
        lastProgress = seekBar.getProgress();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        // The final bar position is applied to the volume on release, whichever path the drag
        // took.
        owner.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
    }
}
