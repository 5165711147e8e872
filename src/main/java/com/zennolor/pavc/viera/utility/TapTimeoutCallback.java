/*
 * Forwards every message, whatever its what, to the detector's onTapTimeout and marks it handled.
 */
package com.zennolor.pavc.viera.utility;

import android.os.Handler;
import android.os.Message;

final class TapTimeoutCallback implements Handler.Callback {
    final CursorGestureDetector detector;

    TapTimeoutCallback(CursorGestureDetector detector) {
        super();
        this.detector = detector;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        this.detector.onTapTimeout();
        return true;
    }
}
