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
        // The next screen opens first, then the connection is checked.
        task.activity.openNextScreen();
        task.activity.checkConnection();
    }
}
