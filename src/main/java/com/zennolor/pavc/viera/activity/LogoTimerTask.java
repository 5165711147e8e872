/*
 * Runs on the timer thread and hands the work to the activity's handler. There, LogoRunnable
 * clears the timer and starts the connection.
 */
package com.zennolor.pavc.viera.activity;

import java.util.TimerTask;

/*package*/final class LogoTimerTask extends TimerTask
{
    final LogoActivity activity;
    
    /*package*/LogoTimerTask(LogoActivity inActivity)
    {
        activity = inActivity;
    }
    
    @Override
    public final void run()
    {
        activity.handler.post(new LogoRunnable(this));
    }
}
