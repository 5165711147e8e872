package com.zennolor.pavc.viera.utility;

import android.app.ProgressDialog;

final class ProgressController {
    
    final DmpPlayerController owner;
    
    boolean busy;
    ProgressDialog dialog;
    BitmapLoadTask task;
    
    ProgressController(DmpPlayerController controller) {
	owner = controller;
    }
    
    /**
     * Drops queued load messages (renderer events), clears busy, cancels the task without interrupting it
     * and dismisses the dialog. Repeated calls do nothing more.
     */
    final void cancel() {
        DmpPlayerController.handler.removeMessages(DmpPlayerController.STATUS_CODE_RENDERER_EVENT);
        busy = false;

        if (task != null) {
            task.cancel(false);
            task = null;
        }

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
