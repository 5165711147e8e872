package com.zennolor.pavc.viera.common;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One media entry with ResourceInfo children. A type of 0 means local. It is active when playState
 * or viewState equals 1.
 */
public final class MediaItem {
	private int type;
	private int playState = 0;
	private int viewState = 0;
	private int resolutionIndex = -1;
	private int status;

	private ArrayList children = null;
	private String title = null;
	private String artist = null;
	private String album = null;
	private String artUri = null;
	private Bitmap icon = null;
	private String path = null;
	private String description = null;
	private String url = null;
	private boolean primary = false;
	private boolean ready = false;
	private Bitmap thumbnail = null;
	private String mimeType = null;

	private boolean selected = false;
	private boolean playable = false;

	/**
	 * The public constructor must be given a type and always creates the children list, so
	 * getChildren never returns null.
	 */
	private MediaItem() {
	}

	public MediaItem(int type) {
		this.type = type;
		children = new ArrayList();
	}

	public final int getType() {
		return type;
	}

	public final void setPlayState(int state) {
		this.playState = state;
	}

	public final void setThumbnail(Bitmap bitmap) {
		this.thumbnail = bitmap;
	}

	public final void addChild(ResourceInfo resource) {
		this.children.add(resource);
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public final void setResolutionIndex(int resolution_index) {
		this.resolutionIndex = resolution_index;
	}

	public final void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public final boolean isLocal() {
		if (type == 0) {
			return true;
		} else {
			return false;
		}
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

	public final void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Sets status only. The ready flag from setReady is separate, and isReady reads only that
	 * flag.
	 */
	public final void markReady() {
		this.status = 1;
	}

	public final void setPath(String path) {
		this.path = path;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setUrl(String url) {
		this.url = url;
	}

	public final void setPlayable(boolean playable) {
		this.playable = playable;
	}

	public final String getArtist() {
		return this.artist;
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

	public final String getPath() {
		return this.path;
	}

	public final void setDescription(String description) {
		this.description = description;
	}

	public final String getUrl() {
		return this.url;
	}

	public final void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public final String getAlbum() {
		return this.album;
	}

	public final void setArtUri(String uri) {
		this.artUri = uri;
	}

	public final Bitmap getThumbnail() {
		return this.thumbnail;
	}

	public final Bitmap getIcon() {
		return this.icon;
	}

	public final String getDescription() {
		return this.description;
	}

	public final int getPlayState() {
		return this.playState;
	}

	public final String getArtUri() {
		return this.artUri;
	}

	public final boolean isReady() {
		return this.ready;
	}

	/**
	 * Returns the live list, so changes made by a caller affect this item.
	 */
	public final ArrayList getChildren() {
		return this.children;
	}

	public final ResourceInfo getFirstChild() {
		if (this.children.isEmpty()){
			return null;
		} else {
			return (ResourceInfo) this.children.get(0);
		}
	}

	/**
	 * Returns the first VGA child in list order, or null when there is none.
	 */
	public final ResourceInfo findVgaChild() {
		if (this.children.isEmpty()){
			return null;
		} else {
			for (int i = 0; i < this.children.size(); i++) {
				ResourceInfo child = (ResourceInfo) this.children.get(i);
				if (child.getResolutionType() == ResolutionType.VGA) {
					return (ResourceInfo) this.children.get(i);
				}
			}
		}

		return null;
	}

	/**
	 * "Primary" here means the first child that is a JPEG thumbnail. When none exists this returns
	 * null, which makes hasPrimaryChild false.
	 */
	public final ResourceInfo findPrimaryChild() {
		if (this.children.isEmpty()){
			return null;
		} else {
			for (int i = 0; i < this.children.size(); i++) {
				ResourceInfo child = (ResourceInfo) this.children.get(i);
			    if (child.isJpegThumbnail()) {
					return (ResourceInfo) this.children.get(i);
				}
			}
		}

		return null;
	}

	public final boolean isActive() {
		// No method here changes viewState, so within this class only playState == 1 makes this
		// true.
		if ((this.playState == 1) || this.viewState == 1){
			return true;
		} else {
			return false;
		}
	}

	public final boolean hasArtUri() {
		if (this.artUri == null){
			return false;
		} else {
			return true;
		}
	}

	public final boolean hasPrimaryChild() {
		if (findPrimaryChild() == null){
			return false;
		} else {
			return true;
		}
	}

	public final boolean isSelected() {
		return this.selected;
	}

	public final boolean isPlayable() {
		return this.playable;
	}
}
