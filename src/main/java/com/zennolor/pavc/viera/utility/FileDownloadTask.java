package com.zennolor.pavc.viera.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.zennolor.pavc.viera.activity.DmsDmcActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.nrc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/*
<FileDownloadTask>

handles file downloading in dms/dmc
Details:
- Asynchronous task
- Has a callback that notifies the download failure.
- Shows a dialog with a cancel button and progress bar
- Updates the media scanner when download is successful
*/

public class FileDownloadTask extends AsyncTask implements
	DialogInterface.OnClickListener {
	private static final String LOG_TAG = FileDownloadTask.class
		.getSimpleName();
	/**
	 * Package access so DownloadCancelListener can dismiss this dialog.
	 */
	Dialog progressDialog = null;

	private Activity activity;
	private String url;
	private String destinationPath;
	private DownloadCallback callback = null;

	public FileDownloadTask(final Activity activity, final String url,
			final String destinationPath) {
		this.activity = activity;
		this.url = url;
		this.destinationPath = destinationPath;
	}

// <downloadFile>
// Description:
// Downoads the file given the destination path
// Parameters:
// None
// Return:
// success download
// </downloadFile>
	private Boolean downloadFile() {
		URL dUrl;
		URLConnection conn;
		InputStream istream = null;
		FileOutputStream fostream = null;
		boolean success = true;
		((TabBaseActivity)activity.getParent()).detachShakeListener();
		try {
			// Connect to the URL and sets up the input stream
			dUrl = new URL(url);
			conn = dUrl.openConnection();
			// A read that stalls for 30 seconds throws an IOException subclass, which ends as a
			// failed download.
			conn.setReadTimeout(30000);
			istream = conn.getInputStream();
			fostream = new FileOutputStream(destinationPath);
			byte[] data = new byte[1024];
			// read returns -1 at end of stream. The loop also stops at the next chunk once the
			// task is cancelled, which leaves a partial file for onCancelled to delete.
			int count = istream.read(data);

			// Loads the downloaded data to create the file
			while (count > 0 && !isCancelled()) {
				fostream.write(data, 0, count);
				count = istream.read(data);
			}
			fostream.flush();
		} catch (MalformedURLException mue) {
			success = false;
		} catch (IOException ioe) {
			success = false;
		} finally {
			try {
				if (fostream != null) {
					fostream.close();
				}
				if (istream != null) {
					istream.close();
				}
			} catch (IOException ioe) {
			}
		}
		((TabBaseActivity)activity.getParent()).attachShakeListener();
		// A cancelled download counts as a failure even if every byte was written.
		return isCancelled() ? false : success;
	}

// <setCallback>
// Description:
// Setter function for the callback
// Parameters:
// callback = callback to be set
// Return:
// None
// </setCallback>
	public final void setCallback(final DownloadCallback callback) {
		this.callback = callback;
	}

// <doInBackground>
// Description:
// Used to download the file from the url to the destination path
// Parameters:
// params = unused
// Return:
// Object
// </doInBackground>
	protected Object doInBackground(final Object... params) {
		// Returns a Boolean, which onPostExecute unboxes.
		return downloadFile();
	}

// <onCancelled>
// Description:
// Called when task is cancelled, and deletes the partially downloaded file
// Parameters:
// None
// Return:
// None
// </onCancelled>
	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute after cancel, so the dialog and the
		// partial file are cleaned up here too.
		super.onCancelled();
		File file = new File(destinationPath);
		if (file.exists()) {
			file.delete(); // File is probably not complete, so delete
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

// <onClick>
// Description:
// Cancels the download and the dialog
// </onClick>
	public void onClick(final DialogInterface dialog, final int which) {
		// cancel(true) sets isCancelled, which the copy loop checks, and may interrupt a blocked
		// read.
		this.cancel(true);
		progressDialog.cancel();
	}

// <onPostExecute>
// Description:
// Update the media scanner and dismiss the download dialog
// Parameters:
// result = Boolean evaluated from doInBackground()
// Return:
// None
// </onPostExecute>
	@Override
	protected void onPostExecute(final Object result) {
		Intent refreshIntent;
		// The callback is told first, then the incomplete file is removed.
		if (!((Boolean)result).booleanValue()) {
			if(callback != null) {
				callback.onDownloadFailed();
			}
			File file = new File(destinationPath);
			if (file.exists()) {
				file.delete();
			}
		} else {
			// Scroll the folder after download
			if (activity instanceof DmsDmcActivity) {
				((DmsDmcActivity)activity).requestScrollToCurrent();
			}
			// Broadcasting ACTION_MEDIA_MOUNTED for the storage root asks the media scanner to
			// rescan, so the new file shows up in media apps. Releases that keep that broadcast to
			// the system refuse it, and there the scanner is asked for the new file alone.
			Uri scanPath = Uri.parse("file://"
					+ Environment.getExternalStorageDirectory());
			refreshIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED, scanPath);
			try {
				activity.sendBroadcast(refreshIntent);
			} catch (SecurityException se) {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(destinationPath))));
			}

		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

// <onPreExecute>
// Description:
// Shows the "Download In Progress" dialog with a progressbar and cancel
// button
// Parameters:
// None
// Return:
// None
// </onPreExecute>
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Built on the UI thread before the download starts. This task serves as both the task and
		// the dialog listener for the cancel button.
		progressDialog = new Dialog(activity, R.style.Swipe_Share_Dialog);
		progressDialog.setContentView(R.layout.swipe_share_download_dialog);
		ProgressBar pBar = (ProgressBar)progressDialog
			.findViewById(R.id.swipe_share_download_progressbar);
		pBar.setIndeterminateDrawable(activity.getResources().getDrawable(
				R.drawable.contents_flick_thumbnail_guid_down));
		((ImageButton)progressDialog.findViewById(R.id.btn_download_cancel))
			.setOnClickListener(new DownloadCancelListener(this, this));
		progressDialog.show();
	}
}
