/*
 * Timer ticks run on the Timer's own thread, so each posts a FadeOutStarter to the view's handler.
 */
package com.zennolor.pavc.viera.view;

import java.util.TimerTask;

final class SlideshowTimerTask extends TimerTask {

    final PlaybackView owner;

    SlideshowTimerTask(PlaybackView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.uiHandler.post(new FadeOutStarter(this));
    }
}
