package com.zennolor.pavc.viera.activity;

/*package*/final class DismissDialogRunnable implements Runnable
{
    final DeviceSelectTimerTask timerTask;

    /*package*/DismissDialogRunnable(DeviceSelectTimerTask inTimerTask)
    {
        timerTask = inTimerTask;
    }

    @Override
    public final void run()
    {
        // With no dialog, nothing happens and onConnectTimeout is not called.
        if (timerTask.activity.connectingDialog != null)
        {
            timerTask.activity.connectingDialog.dismiss();
            timerTask.activity.onConnectTimeout();
        }
    }
}
