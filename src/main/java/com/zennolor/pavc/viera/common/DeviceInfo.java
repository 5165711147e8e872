/*
 * Holds what is known about one device: names, UDNs, protocol version, key types, URLs and
 * capability flags. DeviceDescriptionParser fills most fields. controlUrl, vendorUrlBase and
 * listIndex are not touched by that parser and change only through their own setters. Unset values
 * keep their defaults: null strings, version 0.0, listIndex -1, friendlyName "NO STRING" and all
 * flags false.
 */
package com.zennolor.pavc.viera.common;

import java.util.ArrayList;

public final class DeviceInfo {
	/**
	 * Stays -1 until setListIndex is called.
	 */
	private int listIndex = -1;
	/**
	 * Kept when the parsed description has no friendlyName element.
	 */
	private String friendlyName = "NO STRING";
	/**
	 * When DeviceDescriptionParser sets this, it is stored without its "uuid:" prefix.
	 */
	private String udn = null;
	/**
	 * Stays 0.0 when the description has no X_VERSION element.
	 */
	private float version = 0.0f;
	private String controlUrl = null;
	private String vendorUrlBase = null;
	private String deviceType = null;
	/**
	 * Null until setKeyTypes is called. getKeyTypes returns this same list rather than a copy, so
	 * changes a caller makes to it show up here.
	 */
	private ArrayList keyTypes = null;

	private boolean powerSupported = false;
	/**
	 * Can only be switched on, since setDmrMode takes no argument and nothing in this class sets
	 * it back to false.
	 */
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
	/**
	 * When the description has no X_NRCCAP element, the parser fills this from udn and adds the
	 * "uuid:" prefix that udn itself lacks.
	 */
	private String dmrUdn = null;
	private String nrcUdn = null;

	public final String getVendorUrlBase() {
		return vendorUrlBase;
	}

	public final void setVersion(float version) {
		this.version = version;
	}

	public final void setListIndex(int index) {
		listIndex = index;
	}

	public final void setVendorUrlBase(String vendorUrlBase) {
		this.vendorUrlBase = vendorUrlBase;
	}

	public final void setKeyTypes(ArrayList keyTypes) {
		this.keyTypes = keyTypes;
	}

	public final void setPowerSupported(boolean powerSupported) {
		this.powerSupported = powerSupported;
	}

	public final String getControlUrl() {
		return controlUrl;
	}

	public final void setControlUrl(String controlUrl) {
		this.controlUrl = controlUrl;
	}

	public final void setDmsSupported(boolean dmsSupported) {
		this.dmsSupported = dmsSupported;
	}

	public final int getListIndex() {
		return listIndex;
	}

	public final void setFriendlyName(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	public final void setVgaDmsSupported(boolean vgaDmsSupported) {
		this.vgaDmsSupported = vgaDmsSupported;
	}

	public final String getFriendlyName() {
		return friendlyName;
	}

	public final void setUdn(String udn) {
		this.udn = udn;
	}

	public final void setMediaDmsSupported(boolean mediaDmsSupported) {
		this.mediaDmsSupported = mediaDmsSupported;
	}

	public final String getUdn() {
		return udn;
	}

	public final void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public final void setDms720pSupported(boolean dms720pSupported) {
		this.dms720pSupported = dms720pSupported;
	}

	public final float getVersion() {
		return version;
	}

	public final void setDmsUdn(String dmsUdn) {
		this.dmsUdn = dmsUdn;
	}

	public final void setGpadSupported(boolean gpadSupported) {
		this.gpadSupported = gpadSupported;
	}

	public final ArrayList getKeyTypes() {
		return keyTypes;
	}

	public final void setDmrUdn(String dmrUdn){
		this.dmrUdn = dmrUdn;
	}

	public final void setVectorSupported(boolean vectorSupported){
		this.vectorSupported = vectorSupported;
	}

	public final void setNrcUdn(String nrcUdn) {
		this.nrcUdn = nrcUdn;
	}

	public final void setExtraCapable(boolean extraCapable) {
		this.extraCapable = extraCapable;
	}

	public final boolean isPowerSupported() {
		return powerSupported;
	}

	public final void setBrowserSupported(boolean browserSupported){
		this.browserSupported = browserSupported;
	}

	public final boolean isDmrMode() {
		return dmrMode;
	}

	public final void setDmrMode() {
		this.dmrMode = true;
	}

	public final void setTvMuteSupported(boolean tvMuteSupported){
		this.tvMuteSupported = tvMuteSupported;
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
