/*
 * Records the seek bar position while it is dragged and applies it to the owner's player on
 * release. The owner's seeking flag is set for the duration of the drag.
 */
package com.zennolor.pavc.viera.utility;

import android.widget.SeekBar;

import com.zennolor.pavc.viera.common.DlnaPlayer;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final DmpPlayerController owner;
    
    /**
     * The last reported position, which is applied only in onStopTrackingTouch.
     */
    int progress;

    SeekBarListener(DmpPlayerController controller) {
        owner = controller;
        progress = 0;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        owner.seeking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // Mode 2 with a DlnaPlayer records the offset and restarts the stream at the new position.
        // Mode 2 with any other player falls through to the plain seekTo of mode 3, and other
        // modes do not seek.
        switch (owner.mode) {
            case 2:
                if (owner.player instanceof DlnaPlayer) {
                    owner.seekOffset = progress;
        
                    owner.player.stop();
                    String uri = owner.getCurrentUrl();
                    
                    owner.player.seekTo(progress);
                    owner.player.setDataSource(uri);
                    owner.player.prepare();
                    break;
                }
                // other players seek directly
            case 3:
                owner.player.seekTo(progress);    
                break;
                
            default:
        }

        owner.seeking = false;
    }
}
