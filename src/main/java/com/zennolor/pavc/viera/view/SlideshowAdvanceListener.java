/*
 * When the slideshow fade-out ends, moves the playback view's current index to the next item,
 * wrapping from the last back to the first, and fades that item in if it is an image. The calls
 * run from SlideshowTimerTask to FadeOutStarter to this listener, so owner.owner.owner is the
 * PlaybackView whose index, items and image view are read and changed.
 */
package com.zennolor.pavc.viera.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.nrc.R;

final class SlideshowAdvanceListener implements Animation.AnimationListener {

    final FadeOutStarter owner;

    SlideshowAdvanceListener(FadeOutStarter owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // With 3 items, index 2 wraps to 0, while index 0 or 1 steps up by one; items must not be
        // empty, or the get below throws.
        if (owner.owner.owner.currentIndex == owner.owner.owner.items.size() - 1) {
            owner.owner.owner.currentIndex = 0;
        } else {
            owner.owner.owner.currentIndex++;
        }
        // An item that is not an image gets no fade-in; replayCurrent handles it and the method
        // stops here.
        if (((ContentItem) owner.owner.owner.items.get(owner.owner.owner.currentIndex)).getType() != MediaType.IMAGE) {
            owner.owner.owner.replayCurrent();
            return;
        }
        // In remote mode a false result from prepareRemoteMedia drops back to local mode. The
        // image is still loaded and faded in locally.
        if (owner.owner.owner.isRemote && !owner.owner.owner.prepareRemoteMedia()) {
            PlaybackView.setLocalMode(owner.owner.owner);
        }
        PlaybackView.showImage(owner.owner.owner, ((ContentItem) owner.owner.owner.items.get(owner.owner.owner.currentIndex)).getUri());
        Animation fadeInAnim = AnimationUtils.loadAnimation(owner.owner.owner.getContext(), R.anim.fade_in);
        fadeInAnim.setAnimationListener(owner.owner.owner.getLayoutAnimationListener());
        owner.owner.owner.imageView.startAnimation(fadeInAnim);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
