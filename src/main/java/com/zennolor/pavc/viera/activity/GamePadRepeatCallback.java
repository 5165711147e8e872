/*
 * Drives a repeat loop: a message whose what is 1 refreshes the button states and queues another
 * such message 25 ms later, about 40 updates a second. Other messages are ignored, and returning
 * false lets the Handler's own handling run as well.
 */
package com.zennolor.pavc.viera.activity;

import android.os.Handler;
import android.os.Message;

/**
 * Callback for repeat-handler messages
 */
/*package*/final class GamePadRepeatCallback implements Handler.Callback
{
    final GamePadActivity activity;
    
    /*package*/GamePadRepeatCallback(GamePadActivity inActivity)
    {
        activity = inActivity;
    }
    
    @Override
    public final boolean handleMessage(Message msg)
    {
        if (msg.what == 1)
        {
            activity.updateButtonStates();
            activity.handler.sendEmptyMessageDelayed(1, 25);
        }
        
        return false;
    }

}
