/*
 * Fetches the live view metadata from the TV, parses it into media items and starts playback of
 * the first item. onPreExecute shows the progress dialog, and doInBackground runs
 * loadBrowseResults off the UI thread. onPostExecute tries a DLNA pull before falling back to the
 * player controller, then dismisses the dialog. loadBrowseResults returns the results field
 * itself, so results and response in onPostExecute are one list object.
 */
package com.zennolor.pavc.viera.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.zennolor.pavc.viera.activity.DmpActivity;
import com.zennolor.pavc.viera.common.DidlParser;
import com.zennolor.pavc.viera.common.MediaItem;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.common.ResourceInfo;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.jni.DmpBrowseRes;
import com.zennolor.pavc.viera.nrc.R;

import java.util.ArrayList;

public final class DmpBrowseTask extends AsyncTask {
	
	private DmpActivity activity;
	private DmpPlayerController playerController;
	private ArrayList results;

	private ProgressDialog progressDialog = null;
	
	public DmpBrowseTask(Activity activity, ProgressDialog progressDialog, DmpPlayerController playerController) {
		
		this.activity = (DmpActivity) activity;
		results = new ArrayList();
		this.progressDialog = progressDialog;
		this.playerController = playerController;
	}
	
	@Override
	protected final void onPreExecute() {
	
		super.onPreExecute();
		
		Drawable newBackground = activity.getResources().getDrawable(R.drawable.contents_flick_thumbnail_guid_down);
		progressDialog.setIndeterminateDrawable(newBackground);
		RegionConfig.getInstance();
		progressDialog.setMessage(RegionConfig.getLocationName(activity, 61));
		progressDialog.show();
	}

	@Override
	protected final Object doInBackground(Object... params) {
		
		return loadBrowseResults();
	}
	
	private ArrayList loadBrowseResults() {
		
		// Read here so that the flag set on the first item reflects whether a DLNA pull app is
		// present.
		boolean hasDlnaApp = ((VieraRemoteApplication)activity.getApplication()).hasDlnaPullApp();
		TvController.getInstance();
		// A null response leaves results as the empty list from the constructor, so onPostExecute
		// skips playback.
		DmpBrowseRes res = TvController.getMetadata("LiveView_1");
		
		if (res != null) {
			
			results = DidlParser.parseDidl(res.getResult());
			
			MediaItem mediaItem = results.isEmpty() ? null : (MediaItem) results.get(0);
			ResourceInfo child = mediaItem == null ? null : mediaItem.findVgaChild();
			
			// Only a first item with a VGA child gets the primary flag, with the update ID stored
			// as its update ID.
			if (child != null) {
						
				((MediaItem)results.get(0)).setPrimary(hasDlnaApp);
				((MediaItem)results.get(0)).setUpdateId(String.valueOf(res.getUpdateID()));
				
				StringBuilder log = new StringBuilder("Result:");
				String serverAddress = mediaItem.findVgaChild().getContentUrl();
				log.append(serverAddress);
			}
			
		} else {
			
			try {
				// After a failed fetch the thread waits half a second before returning, and an
				// interrupt just ends the wait early.
				Thread.sleep(500);
			} catch (InterruptedException e) {}
		}
		
		// Runs on both branches, so the surface is released whether or not metadata came back.
		playerController.releaseSurface();
		
		return results;
	}

	@Override
	protected final void onPostExecute(Object result) {
		
		ArrayList response = (ArrayList) result;
		
		super.onPostExecute(response);

		// results and response are the same list here, so an empty list skips every playback step
		// and only the dialog is dismissed.
		if (!results.isEmpty()) {
			
			boolean pullStarted = activity.startDlnaPull((MediaItem) results.get(0));
			if (!pullStarted) {

				pullStarted = activity.startDlnaPull((MediaItem) response.get(0));
			}
			
			if (!pullStarted) {

				playerController.releaseAndHide();
			
				// Source type 1 uses player mode 4 with browsing unlocked and live info shown, and
				// any other type uses mode 2 with browsing locked.
				if (((MediaItem)response.get(0)).getSourceType() == 1) {
					
					playerController.setPlaylist(4, response, 0);
					activity.setParentTabVisible(true);
	
					View layout = activity.getPlayerLayout(4);
					playerController.setRootView(layout);
					
					activity.getPlayerLayout(4);
					activity.setBrowsingLocked(false);
					
					playerController.startPlayback();
					playerController.showLiveInfo();
			
				} else {
					
					playerController.setPlaylist(2, response, 0);
					activity.setParentTabVisible(true);
					
					View dmpLayout = activity.getPlayerLayout(2);
					playerController.setRootView(dmpLayout);
					
					activity.getPlayerLayout(2);
					activity.setBrowsingLocked(true);
				
					playerController.startPlayback();
				}
			}
		}
		
		// The dialog is dismissed and then dropped, so this task never tries to dismiss it a
		// second time.
		if (progressDialog != null && progressDialog.isShowing()) {
			
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
