/*
 * Shows a title-less error dialog with an icon and optional text, then closes it after a timeout.
 * showErrorDialog posts a delayed message to a DismissHandler, which calls dismissDialog back; the
 * message text is read only when the dialog is built, so set it first.
 */
package com.zennolor.pavc.viera.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.pavc.viera.nrc.R;

public final class ErrorDialog {

    public static int NONE = 0;
    public static int DEFAULT_TIMEOUT = 2000;
    public static int TYPE_DEFAULT = 0;
    static int WHAT_DISMISS = 0;
    private Context context;
    private Dialog dialog;
    private Handler dismissHandler;
    private LayoutInflater inflater;
    private String message;

    public ErrorDialog(Context context) {
        this.context = context;
        this.dialog = null;
        this.inflater = null;
        this.message = null;
        // Handler() binds to the calling thread's Looper, so the constructor must run on a thread
        // that has one, such as the main thread.
        this.dismissHandler = new DismissHandler(this);
        if (this.context != null) {
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    /**
     * Does nothing if no dialog exists or it is no longer showing, so a delayed dismiss after a
     * manual one has no effect.
     */
    public final void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final boolean showErrorDialog(int timeoutMs) {
        if (this.context == null || this.inflater == null) {
            return false;
        }
        // Each call replaces the stored dialog, and every pending dismiss message acts on
        // whichever dialog is current when it fires.
        this.dialog = new Dialog(this.context);
        if (this.dialog == null) {
            return false;
        }
        View content = this.inflater.inflate(R.layout.err_dialog, null);
        ((ImageView) content.findViewById(R.id.image_err_dialog)).setImageResource(R.drawable.image_common_common_error);
        if (this.message != null) {
            TextView textView = (TextView) content.findViewById(R.id.text_err_dialog);
            textView.setText(this.message);
            textView.setVisibility(View.VISIBLE);
        }
        // Android requires window features to be requested before content is set.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setContentView(content);
        this.dialog.show();
        if (timeoutMs <= 0) {
            timeoutMs = DEFAULT_TIMEOUT;
        }
        Message dismissMessage = this.dismissHandler.obtainMessage(WHAT_DISMISS, 0, 0, null);
        this.dismissHandler.sendMessageDelayed(dismissMessage, timeoutMs);
        return true;
    }
}
