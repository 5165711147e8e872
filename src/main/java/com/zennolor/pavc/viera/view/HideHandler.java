package com.zennolor.pavc.viera.view;

import android.os.Handler;
import android.os.Message;

final class HideHandler extends Handler {
    final PlaybackView owner;

    HideHandler(PlaybackView owner) {
        super();
        this.owner = owner;
    }

    /**
     * Message 1 resets the progress with -1 and posts itself again every 500 ms. The loop stops
     * once owner.controlHandler is null.
     */
    public final void handleMessage(Message message) {
        switch(message.what) {
            case 1:
                if (this.owner.controlHandler != null) {
                    PlaybackView.updateProgress(this.owner, -1);
                    this.owner.controlHandler.sendEmptyMessageDelayed(1, 500L);
                }
                break;
            default:
                break;
        }
    }
}
