/*
 * Runs the periodic progress refresh for a PlaybackView. The no-argument Handler constructor binds
 * it to the creating thread's Looper, so updates run on that thread, and message codes other than
 * 1 are ignored.
 */
package com.zennolor.pavc.viera.view;

import android.os.Handler;
import android.os.Message;

final class ProgressUpdateHandler extends Handler {
    final PlaybackView owner;

    ProgressUpdateHandler(PlaybackView owner) {
        super();
        this.owner = owner;
    }

    /**
     * Message 1 reads the progress afresh (-1) and posts itself again every 500 ms. The loop stops
     * once owner.progressHandler is null.
     */
    public final void handleMessage(Message message) {
        switch(message.what) {
            case 1:
                if (this.owner.progressHandler != null) {
                    PlaybackView.updateProgress(this.owner, -1);
                    // Re-posts through owner.progressHandler rather than through this, so the loop
                    // follows whichever handler the view currently holds.
                    this.owner.progressHandler.sendEmptyMessageDelayed(1, 500L);
                }
                break;
            default:
                break;
        }
    }
}
