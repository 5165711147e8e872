/*
 * Handles ErrorDialog's delayed message: one whose what equals WHAT_DISMISS closes the owner's
 * dialog, and any other message is ignored.
 */
package com.zennolor.pavc.viera.common;

import android.os.Handler;
import android.os.Message;

final class DismissHandler extends Handler {
    final ErrorDialog owner;

    DismissHandler(ErrorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == ErrorDialog.WHAT_DISMISS) {
            this.owner.dismissDialog();
        }
    }
}
