/*
 * Receives media info from VRDMCGETMEDIAINFO. Java never assigns these private fields, so the
 * getters return what native code stored, or null and 0 if nothing was.
 */
package com.zennolor.pavc.viera.jni;

public class DmcMediaInfoRes {
	private int mTrack;
	private String mDuration;
	private String mCurrentUri;
	private String mCurrentUriMetaData;
	private String mNextUri;
	private String mNextUriMetaData;
	
	public String getCurrentUri(){
		return mCurrentUri;
	}
	
	public String getCurrentUriMetaData(){
		return mCurrentUriMetaData;
	}
	
	public String getDuration(){
		return mDuration;
	}
	
	public String getNextUri(){
		return mNextUri;
	}
	
	public String getNextUriMetaData(){
		return mNextUriMetaData;
	}
	
	public int getTrack(){
		return mTrack;
	}	
}
