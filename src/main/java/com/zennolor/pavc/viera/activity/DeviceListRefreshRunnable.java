package com.zennolor.pavc.viera.activity;

/**
 * Runnable that posts an update of the empty-list button to the UI handler
 */
final class DeviceListRefreshRunnable implements Runnable
{
    final DeviceSelectActivity activity;
    
    /*package*/DeviceListRefreshRunnable(DeviceSelectActivity inActivity)
    {
        activity = inActivity;
    }

    @Override
    public final void run()
    {
        // Posted to the handler rather than changing views from the calling thread.
        activity.handler.post(new EmptyViewRunnable(this));
    }

}
