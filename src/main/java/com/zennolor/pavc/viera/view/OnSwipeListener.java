package com.zennolor.pavc.viera.view;

import java.util.EventListener;

public interface OnSwipeListener
        extends EventListener {

    /**
     * direction is 0 for none, 1 top, 2 left, 3 right, 4 bottom, as set by SwipeFrameView.
     */
    public abstract void onSwipe(int direction);
}
