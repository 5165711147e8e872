/*
 * Handles the player controller's messages and reads and changes the controller's fields directly.
 * Seek updates refresh the bar on a timer, and renderer events move through the playlist and start
 * loading. Player events tear playback down, and buffering events restart the stream in mode 4.
 */
package com.zennolor.pavc.viera.utility;

import android.os.Handler;
import android.os.Message;

final class PlaybackMessageHandler implements Handler.Callback {
    
    final DmpPlayerController owner;
    
    PlaybackMessageHandler(DmpPlayerController controller) {
	owner = controller;
    }
    
    @Override
    public final boolean handleMessage(Message msg) {

        if (msg.what == DmpPlayerController.STATUS_CODE_SEEK_UPDATE) {
            // refresh the seek bar and schedule the next refresh
            owner.updateSeekBar();
            // Reschedules itself every 500 ms, so ticks continue until this message is removed from
            // the handler.
            DmpPlayerController.handler.sendEmptyMessageDelayed(DmpPlayerController.STATUS_CODE_SEEK_UPDATE, 500);

        } else if (msg.what == DmpPlayerController.STATUS_CODE_RENDERER_EVENT) {
            // A nonzero arg1 means advance to the next item, and a nonzero arg2 is passed to
            // startLoading as the setup flag.
            boolean increase = (msg.arg1 == 0) ? false : true;
            boolean setup = (msg.arg2 == 0) ? false : true;

            if (increase) {
                // Wraps around to the first item after the last one: with three items, index 2
                // becomes 0.
                if (owner.currentIndex >= owner.playlist.size() - 1) {
                    owner.currentIndex = 0;
                } else {
                    owner.currentIndex++;
                }
            }
            
            owner.startLoading(setup);
            
        } else if (msg.what == DmpPlayerController.STATUS_CODE_PLAYER_EVENT) {
            
            // arg1 0 shows an error dialog between release and stop, arg1 1 with arg2 -2 stops
            // without a dialog, and other values are ignored.
            if (msg.arg1 == 0) {
                owner.releasePlayer();
                owner.showErrorDialog();
                owner.stopPlayback();
            } else if (msg.arg1 == 1 && msg.arg2 == -2) {
                owner.releasePlayer();
                owner.stopPlayback();
            }
            
        } else if (msg.what == DmpPlayerController.STATUS_CODE_BUFFERING_EVENT) {
	    // While buffering in mode 4, the player is stopped and prepared again on the current URL.
	    if(owner.buffering && owner.mode == 4) {
		owner.player.stop();
		String uri = owner.getCurrentUrl();
		owner.player.setDataSource(uri);
		owner.player.prepare();
	    }
            
        }

        // Returning false lets the Handler's own handleMessage also run for every message.
        return false;
    }
}
