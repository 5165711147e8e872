/*
 * Handler callback for pad mode: every message, whatever its what value, makes the activity
 * dispatch its gesture. Returning true marks the message as handled.
 */
package com.zennolor.pavc.viera.activity;

import android.os.Handler;
import android.os.Message;

/*package*/final class PadModeHandlerCallback implements Handler.Callback
{
    final PadModeActivity activity;
    
    /*package*/PadModeHandlerCallback(PadModeActivity inActivity)
    {
        activity = inActivity;
    }
    
    @Override
    public final boolean handleMessage(Message msg)
    {
        activity.dispatchGesture();
        return true;
    }

}
