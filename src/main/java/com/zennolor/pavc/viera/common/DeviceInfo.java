package com.zennolor.pavc.viera.common;

import java.util.ArrayList;

/**
 * Mutable holder for one device. Capability flags start false and are set from X_NRCCAP.
 * friendlyName starts as "NO STRING", not null, and listIndex is -1 until assigned.
 */
public final class DeviceInfo {
	private int listIndex = -1;
	private String friendlyName = "NO STRING";
	/**
	 * Set by the parser without the "uuid:" prefix, while a dmrUdn built in the fallback keeps
	 * that prefix.
	 */
	private String udn = null;
	private float version = 0.0f;
	private String deviceName = null;
	private String deviceModel = null;
	private String deviceType = null;
	/**
	 * Stays null until X_KEY_TYPE is parsed.
	 */
	private ArrayList keyTypes = null;

	private boolean powerSupported = false;
	private boolean dmrMode = false;
	private boolean dmsSupported = false;
	private boolean vgaDmsSupported = false;
	private boolean mediaDmsSupported = false;
	private boolean dms720pSupported = false;
	private boolean gpadSupported = false;
	private boolean vectorSupported = false;
	/**
	 * Set by DeviceDescriptionParser for VR_MAC.
	 */
	private boolean extraCapable = false;
	private boolean browserSupported = false;
	private boolean tvMuteSupported = false;

	private String dmsUdn = null;
	private String dmrUdn = null;
	private String nrcUdn = null;

	public final String getDeviceModel() {
		return deviceModel;
	}

	public final void setVersion(float floatValue) {
		version = floatValue;
	}

	public final void setListIndex(int index) {
		listIndex = index;
	}

	public final void setDeviceModel(String string) {
		deviceModel = string;
	}

	public final void setKeyTypes(ArrayList keytypes) {
		keyTypes = keytypes;
	}

	public final void setPowerSupported(boolean b) {
		powerSupported = b;
	}

	public final String getDeviceName() {
		return deviceName;
	}

	public final void setDeviceName(String string) {
		deviceName = string;
	}

	public final void setDmsSupported(boolean b) {
		dmsSupported = b;
	}

	public final int getListIndex() {
		return listIndex;
	}

	public final void setFriendlyName(String string) {
		friendlyName = string;
	}

	public final void setVgaDmsSupported(boolean b) {
		vgaDmsSupported = b;
	}

	public final String getFriendlyName() {
		return friendlyName;
	}

	public final void setUdn(String string) {
		udn = string;
	}

	public final void setMediaDmsSupported(boolean b) {
		mediaDmsSupported = b;
	}

	public final String getUdn() {
		return udn;
	}

	public final void setDeviceType(String string) {
		deviceType = string;
	}

	public final void setDms720pSupported(boolean b) {
		dms720pSupported = b;
	}

	public final float getVersion() {
		return version;
	}

	public final void setDmsUdn(String string) {
		dmsUdn = string;
	}

	public final void setGpadSupported(boolean b) {
		gpadSupported = b;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller show up here.
	 */
	public final ArrayList getKeyTypes() {
		return keyTypes;
	}

	public final void setDmrUdn(String dmrUdn){
		this.dmrUdn = dmrUdn;
	}

	public final void setVectorSupported(boolean b){
		this.vectorSupported = b;
	}

	public final void setNrcUdn(String nrcUdn) {
		this.nrcUdn = nrcUdn;
	}

	public final void setExtraCapable(boolean b) {
		this.extraCapable = b;
	}

	public final boolean isPowerSupported() {
		return powerSupported;
	}

	public final void setBrowserSupported(boolean b){
		this.browserSupported = b;
	}

	public final boolean isDmrMode() {
		return dmrMode;
	}

	/**
	 * Works one way: dmrMode can be set to true but never cleared on this object.
	 */
	public final void setDmrMode() {
		this.dmrMode = true;
	}

	public final void setTvMuteSupported(boolean b){
		this.tvMuteSupported = b;
	}

	public final boolean isDmsSupported() {
		return dmsSupported;
	}

	public final boolean isVgaDmsSupported() {
		return vgaDmsSupported;
	}

	public final boolean isMediaDmsSupported() {
		return mediaDmsSupported;
	}

	public final boolean isDms720pSupported() {
		return dms720pSupported;
	}

	public final boolean isGpadSupported() {
		return gpadSupported;
	}

	public final boolean isVectorSupported() {
		return vectorSupported;
	}

	public final boolean isExtraCapable() {
		return extraCapable;
	}

	public final boolean isBrowserSupported() {
		return browserSupported;
	}

	public final boolean isTvMuteSupported() {
		return tvMuteSupported;
	}

	public final String getDmsUdn() {
		return dmsUdn;
	}

	public final String getDmrUdn() {
		return dmrUdn;
	}

	public final String getNrcUdn() {
		return nrcUdn;
	}
}
