/*
 * Shows a dialog built from the notify_new_app_dialog layout, with a positive and a negative
 * button. The positive button calls MediaUtils.openPlayStorePage; the negative button does nothing
 * beyond the dialog's own dismissal. On every dismissal the checkbox state is written to the
 * application, so a ticked box stores false for showing the dialog again.
 */
package com.zennolor.pavc.viera.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.MediaUtils;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

public final class NewAppDialog extends AlertDialog implements
		DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	private Activity activity = null;

	public NewAppDialog(final Activity activity) {
		super(activity);

		Resources resources = activity.getResources();

		View content = LayoutInflater.from(activity).inflate(R.layout.notify_new_app_dialog, null);
		setView(content);

		setButton(BUTTON_POSITIVE, resources.getString(R.string.new_app_dialog_try_button), this);
		setButton(BUTTON_NEGATIVE, resources.getString(R.string.new_app_dialog_close_button), this);
		setOnDismissListener(this);

		// Kept for onDismiss, which casts this activity's application to VieraRemoteApplication,
		// so the activity passed in must belong to that application.
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case BUTTON_POSITIVE:
			MediaUtils.openPlayStorePage(this.getContext());
			break;
		case BUTTON_NEGATIVE:
			break;
		default:
			break;
		}
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		// Runs after either button, since an AlertDialog button also dismisses the dialog, and
		// after any other dismissal. The checkbox comes from the layout inflated in the
		// constructor.
		CheckBox check = (CheckBox) findViewById(R.id.checkbox_donot_show_msg);

		((VieraRemoteApplication) activity.getApplication()).setShowNewAppDialog(!check.isChecked());
	}
}
