/*
 * Runs on the activity's UI handler after the connecting-dialog timer fires. If a connecting
 * dialog exists, it is dismissed and then the activity's reference to it is cleared.
 */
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
        // With no dialog, nothing happens.
        if (timerTask.activity.connectingDialog != null)
        {
            timerTask.activity.connectingDialog.dismiss();
            DeviceSelectActivity.clearConnectingDialog(timerTask.activity);
        }
    }
}
