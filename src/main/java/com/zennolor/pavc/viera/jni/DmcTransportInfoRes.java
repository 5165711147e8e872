/*
 * Receives transport state, speed and status strings from VRDMCGETTRANSPORTINFO; no Java code
 * assigns them, so each getter returns null until native code has.
 */
package com.zennolor.pavc.viera.jni;

public class DmcTransportInfoRes {
	private String mCurrentTransportState = null;
	private String mCurrentSpeed = null;
	private String mCurrentTransportStatus = null;
	
	public String getCurrentTransportState() {
		return mCurrentTransportState;
	}
	
	public String getCurrentSpeed() {
		return mCurrentSpeed;
	}
	
	public String getCurrentTransportStatus() {
		return mCurrentTransportStatus;
	}
}
