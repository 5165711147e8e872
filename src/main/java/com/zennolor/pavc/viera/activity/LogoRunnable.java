package com.zennolor.pavc.viera.activity;

/*package*/final class LogoRunnable implements Runnable
{
    final LogoTimerTask task;
    
    /*package*/LogoRunnable(LogoTimerTask inTask)
    {
        task = inTask;
    }

    @Override
    public final void run()
    {
        // The timer is dropped first, then the connection is started.
        LogoActivity.clearTimer(task.activity);
        LogoActivity.startConnection(task.activity);
    }
}
