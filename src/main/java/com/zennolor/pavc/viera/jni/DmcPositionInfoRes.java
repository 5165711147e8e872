/*
 * Receives position info from VRDMCGETPOSITIONINFO. The fields have only getters, so values come
 * from native code, and the strings stay null until then. Keep field names and types stable, as
 * native code addresses them directly.
 */
package com.zennolor.pavc.viera.jni;

public class DmcPositionInfoRes {
	private int Track;
	private String TrackDuration = null;
	private String TrackURI = null;
	private String RelTime = null;
	private String AbsTime = null;
	private String RelCount  = null;
	private String AbsCount = null;
	private String TrackMetaData = null;
	
	public String getAbsCount() {
		return AbsCount;
	}
	public String getAbsTime() {
		return AbsTime;
	}
	public String getRelCount() {
		return RelCount;
	}
	public String getRelTime() {
		return RelTime;
	}
	public int getTrack() {
		return Track;
	}
	public String getTrackDuration() {
		return TrackDuration;
	}
	public String getTrackMetaData() {
		return TrackMetaData;
	}
	public String getTrackURI() {
		return TrackURI;
	}
	
	
}
