/*
 * Limits how far a volume seek bar can move while it is dragged. The first change after a touch
 * decides whether the drag is accepted. Each accepted change is then clamped to within two steps
 * of the last value and either sent to the TV in remote mode or applied to the local music volume.
 */
package com.zennolor.pavc.viera.view;

import android.widget.SeekBar;

import com.zennolor.pavc.viera.connection.TvController;

final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * 0 just after a touch starts, 1 once the first change was small, and -1 after a jump, which
     * pins the bar at lastProgress.
     */
    private int trackingState;

    private int lastProgress;

    final PlaybackView owner;

    VolumeSeekListener(PlaybackView owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (trackingState == 0) {
            // With max 100 the first change must differ by less than 21.
            if (Math.abs(progress - lastProgress) < seekBar.getMax() / 5 + 1) {
                trackingState = 1;
            } else {
                trackingState = -1;
            }
        }
        if (trackingState == 1) {
            // From 50, a move to 60 is clamped to 52.
            if (progress > lastProgress + 1) {
                progress = lastProgress + 2;
                seekBar.setProgress(progress);
            } else if (progress < lastProgress - 1) {
                progress = lastProgress - 2;
                seekBar.setProgress(progress);
            }
            lastProgress = seekBar.getProgress();
            if (owner.isRemote) {
                if (fromUser) {
                    TvController.getInstance().setVolume("Master", progress);
                }
                return;
            }
            PlaybackView.setMusicVolume(owner, progress);
            return;
        }
        seekBar.setProgress(lastProgress);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        trackingState = 0;
        owner.volumeLocked = true;
        lastProgress = seekBar.getProgress();
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        owner.volumeLocked = false;
    }
}
