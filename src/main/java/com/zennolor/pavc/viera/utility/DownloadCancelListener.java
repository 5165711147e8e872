package com.zennolor.pavc.viera.utility;

import android.content.DialogInterface;
import android.view.View;

/*
<DownloadCancelListener>

Provides a listener for the download cancel button
Details:
- Dismisses the download dialog and forwards the click to the dialog listener
*/

final class DownloadCancelListener implements android.view.View.OnClickListener {
	/**
	 * In FileDownloadTask this is the same object as task.
	 */
	private final DialogInterface.OnClickListener listener;
	final FileDownloadTask task;

// <DownloadCancelListener>
// Description:
// Constructor
// Parameters:
// task = download task
// listener = classes implementing DialogInterface.OnClickListener
// Return:
// None
// </DownloadCancelListener>
	DownloadCancelListener(final FileDownloadTask task, final DialogInterface.OnClickListener listener) {
		this.task = task;
		this.listener = listener;
	}
// <onClick>
// Description:
// Override method for download cancel listener
// </onClick>
	public final void onClick(final View view) {
		// The field is read at click time, so this relies on onPostExecute or onCancelled not
		// having cleared it yet. The which value passed on is 0.
		task.progressDialog.dismiss();
		this.listener.onClick(task.progressDialog, 0);
	}
}
