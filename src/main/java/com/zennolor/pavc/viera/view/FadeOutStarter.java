/*
 * Posted through the playback view's handler by the slideshow timer task, it starts the fade-out
 * on the view's image and attaches the listener that advances the slideshow.
 */
package com.zennolor.pavc.viera.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennolor.pavc.viera.nrc.R;

final class FadeOutStarter implements Runnable {

    final SlideshowTimerTask owner;

    FadeOutStarter(SlideshowTimerTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(owner.owner.getContext(), R.anim.fade_out);
        fadeOutAnim.setAnimationListener(new SlideshowAdvanceListener(this));
        owner.owner.imageView.startAnimation(fadeOutAnim);
    }
}
