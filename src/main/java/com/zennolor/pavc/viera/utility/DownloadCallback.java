package com.zennolor.pavc.viera.utility;

/*
<DownloadCallback>

Provides a callback for file download failure
Details:
Interface for FileDownloadTask
*/

public interface DownloadCallback {
	
// <onDownloadFailed>
// Description:
// Callback method for download failure
// Parameters:
// None
// Return:
// None
// </onDownloadFailed>
	public void onDownloadFailed();
}
