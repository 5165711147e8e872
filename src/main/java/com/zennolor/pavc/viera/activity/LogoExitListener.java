/*
 * Dialog button handler on the logo screen: it starts the application's device search, then
 * finishes the logo activity. The cast requires the application to be a VieraRemoteApplication.
 */
package com.zennolor.pavc.viera.activity;

import android.content.DialogInterface;

import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

/*package*/final class LogoExitListener implements DialogInterface.OnClickListener
{
    final LogoActivity activity;
    
    /*package*/LogoExitListener(LogoActivity inActivity)
    {
        activity = inActivity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        VieraRemoteApplication app = (VieraRemoteApplication) activity.getApplication();
        app.startSearch();
        activity.finish();
    }
}
