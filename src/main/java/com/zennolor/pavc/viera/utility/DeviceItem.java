package com.zennolor.pavc.viera.utility;

import android.graphics.drawable.Drawable;

/*
<DeviceItem>

Provides a class for a device item
Details:
- DeviceItem provides icon and info for an item in a list.
*/

public final class DeviceItem {
	/**
	 * The only constructor assigns every field, so these initial values are always replaced. Null
	 * arguments are stored as given.
	 */
	private int id = -1;
	private String name = "NONE";
	private String address = "NONE";
	private String udn = "NONE";
	private Drawable icon = null;
	private int position = -1;
	private String label = "NONE";

	
// <DeviceItem>
// Description:
// Constructor of class
// Parameters:
// id = ID number
// name = name of item
// address = address of item
// udn = UDN 
// icon = icon
// position = position in the list
// label = label of item
// Notes:
// None
// </DeviceItem>
	public DeviceItem(final int id, final String name, final String address, final String udn, final Drawable icon, final int position, final String label) {
		this.id = id;
		this.name = name;
		this.address = address;
		this.udn = udn;
		this.icon = icon;
		this.position = position;
		this.label = label;
	}
	
	// Getters and setters of this object
	public final int getId() {
		return id;
	}
	
	/**
	 * Position is the only field that can change after construction.
	 */
	public final void setPosition(final int position) {
		this.position = position;
	}
	
	public final String getAddress() {
		return address;
	}
	
	public final String getUdn() {
		return udn;
	}
	public final Drawable getIcon() {
		return icon;
	}
	public final int getPosition() {
		return position;
	}
	public final String getLabel() {
		return label;
	}
}
