package com.zennolor.pavc.viera.activity;

import java.util.TimerTask;

/**
 * Timer task that dismisses the connecting dialog on the UI thread
 */
final class DeviceSelectTimerTask extends TimerTask
{
    final DeviceSelectActivity activity;
    
    /*package*/DeviceSelectTimerTask(DeviceSelectActivity inActivity)
    {
        activity = inActivity;
    }

    @Override
    public final void run()
    {
        // Runs on the timer thread, so the dismissal is posted to the activity's handler.
        activity.handler.post(new DismissDialogRunnable(this));
    }
}
