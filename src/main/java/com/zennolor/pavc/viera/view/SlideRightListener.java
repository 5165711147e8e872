package com.zennolor.pavc.viera.view;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennolor.pavc.viera.nrc.R;

final class SlideRightListener implements Animation.AnimationListener {

    final PlaybackView owner;

    SlideRightListener(PlaybackView owner) {
        this.owner = owner;
    }

    /**
     * The pending bitmap is swapped in only after the slide-out ends. It then slides in from the
     * right and the swipe direction is reset.
     */
    @Override
    public final void onAnimationEnd(Animation animation) {
        owner.imageView.setImageBitmap(owner.pendingBitmap);
        Animation slideInAnim = AnimationUtils.loadAnimation(owner.getContext(), R.anim.slide_right_in);
        owner.imageView.setAnimation(slideInAnim);
        owner.imageView.startAnimation(slideInAnim);
        PlaybackView.clearSwipeDirection(owner);
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }
}
