/*
 * Runs on the UI thread and shows the demo-mode button only when the device list is empty. The
 * button is set to GONE when the adapter has at least one entry, and made visible when the adapter
 * is null or has none.
 */
package com.zennolor.pavc.viera.activity;

import android.view.View;

/*package*/final class EmptyViewRunnable implements Runnable
{
    final DeviceListRefreshRunnable runnable;
    
    /*package*/EmptyViewRunnable(DeviceListRefreshRunnable inRunnable)
    {
        runnable = inRunnable;
    }

    @Override
    public final void run()
    {
        if (runnable.activity.deviceAdapter != null &&
                runnable.activity.deviceAdapter.getCount() > 0)
        {
            runnable.activity.demoModeButton.setVisibility(View.GONE);
        }
        else
        {
            runnable.activity.demoModeButton.setVisibility(View.VISIBLE);
        }
    }
}
