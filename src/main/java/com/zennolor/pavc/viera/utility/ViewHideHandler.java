/*
 * Hides a view with a slide-up animation five seconds after the last scheduleHide. Each call
 * removes the pending message first, so repeated calls restart the countdown and only the latest
 * view is hidden.
 */
package com.zennolor.pavc.viera.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zennolor.pavc.viera.nrc.R;

public final class ViewHideHandler extends Handler {
    private Context context;
    private View view;

    public ViewHideHandler() {
        super();
        this.view = null;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Before any scheduleHide the view is null and the message does nothing.
        if(this.view != null) {
            Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.slide_up_out);
            this.view.startAnimation(animation);
            // Visibility becomes GONE at once, right after the animation starts.
            this.view.setVisibility(View.GONE);
        }
    }

    public final void scheduleHide(Context context, View view) {
        this.context = context;
        this.view = view;
        this.removeMessages(0);
        this.sendMessageDelayed(this.obtainMessage(0), 5000L);
    }
}
