/*
 * Receives a browse result from VRDMPGETBROWSE. Only native code sets the fields, so counts read 0
 * and strings null until a call fills them.
 */
package com.zennolor.pavc.viera.jni;

public class DmpBrowseRes {
	
	private String mResult = null;
	private int mNumberReturned = 0;
	private int mTotalMatches = 0;
	private int mUpdateID = 0;
	private String mThumbnailUrl = null;

	public int getNumberReturned() {
		return mNumberReturned;
	}

	public String getResult() {
		return mResult;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public int getTotalMatches() {
		return mTotalMatches;
	}

	public int getUpdateID() {
		return mUpdateID;
	}
}
