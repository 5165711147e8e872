/*
 * Holds one device's type number, name, address and UUID as plain fields with getters and setters,
 * each starting as 0 or null.
 */
package com.zennolor.pavc.viera.common;

public final class DeviceEntry {
	private int type;
	private String name;
	private String address;
	private String uuid;

	public final int getType() {
		return type;
	}

	public final void setType(int type) {
		this.type = type;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	public final void setAddress(String address) {
		this.address = address;
	}

	public final String getAddress() {
		return address;
	}

	public final void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public final String getUuid() {
		return uuid;
	}
}
