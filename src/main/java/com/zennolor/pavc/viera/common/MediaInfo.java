/*
 * Holds a media URI, title and active flag, starting as null, null and false, each with one getter
 * and one setter.
 */
package com.zennolor.pavc.viera.common;

public final class MediaInfo {
	private String uri = null;
	private String title = null;
	private boolean active = false;

	public final String getUri() {
		return this.uri;
	}

	public final void setUri(String uri) {
		this.uri = uri;
	}

	public final void setActive(boolean active) {
		this.active = active;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final boolean isActive() {
		return this.active;
	}
}
