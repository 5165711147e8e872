package com.zennolor.pavc.viera.utility;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog cancels pending loading through the owner's imageProgress.
 */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    
    final DmpPlayerController owner;
    
    ProgressCancelListener(DmpPlayerController controller) {
	owner = controller;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.imageProgress.cancel();
    }
}
