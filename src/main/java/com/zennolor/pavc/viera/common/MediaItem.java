/*
 * Describes one media entry together with the ResourceInfo children that belong to it, kept in the
 * order addChild received them. The lookup methods scan those children front to back and return
 * the first match. findVgaChild matches on VGA resolution type, and findPrimaryChild matches on
 * JPEG thumbnail, with hasPrimaryChild built on findPrimaryChild. The remaining members are plain
 * flags, ids, bitmaps and strings with getters and setters.
 */
package com.zennolor.pavc.viera.common;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One media entry with ResourceInfo children. A type of 0 means local. It is active when sourceType
 * or viewState equals 1.
 */
public final class MediaItem {
	/**
	 * Fixed by the public constructor; there is no setter.
	 */
	private int type;
	private int sourceType = 0;
	private int viewState = 0;
	/**
	 * Stays -1 until setChannelNumber is called.
	 */
	private int channelNumber = -1;
	/**
	 * Starts at 0, and markBroadcast sets it to 1.
	 */
	private int status;

	/**
	 * A raw list that addChild fills with ResourceInfo objects. The casts in the lookup methods
	 * rely on nothing else being put in it.
	 */
	private ArrayList children = null;
	private String id = null;
	private String parentId = null;
	private String updateId = null;
	private String liveViewUpdateId = null;
	private Bitmap icon = null;
	private String title = null;
	private String dtcpContents = null;
	private String date = null;
	private boolean primary = false;
	private boolean liveViewRef = false;
	private Bitmap thumbnail = null;
	private String channelName = null;

	private boolean selected = false;
	private boolean chapterList = false;

	private MediaItem() {
	}

	public MediaItem(int type) {
		this.type = type;
		// Every item built through this constructor starts with an empty, non-null child list.
		children = new ArrayList();
	}

	public final int getType() {
		return type;
	}

	public final void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public final void setThumbnail(Bitmap bitmap) {
		this.thumbnail = bitmap;
	}

	public final void addChild(ResourceInfo resource) {
		this.children.add(resource);
	}

	public final void setId(String id) {
		this.id = id;
	}

	public final void setPrimary(boolean primary) {
		this.primary = primary;
	}

	public final void setChannelNumber(int channelNumber) {
		this.channelNumber = channelNumber;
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

	public final void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public final void setLiveViewRef(boolean liveViewRef) {
		this.liveViewRef = liveViewRef;
	}

	/**
	 * Sets status only, for a broadcast item. The live-view reference flag from setLiveViewRef is
	 * separate, and hasLiveViewRef reads only that flag.
	 */
	public final void markBroadcast() {
		this.status = 1;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final String getId() {
		return this.id;
	}

	public final void setDate(String date) {
		this.date = date;
	}

	public final void setChapterList(boolean chapterList) {
		this.chapterList = chapterList;
	}

	public final String getParentId() {
		return this.parentId;
	}

	public final void setUpdateId(String updateId) {
		this.updateId = updateId;
	}

	public final String getTitle() {
		return this.title;
	}

	public final void setDtcpContents(String dtcpContents) {
		this.dtcpContents = dtcpContents;
	}

	public final String getDate() {
		return this.date;
	}

	public final void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public final String getUpdateId() {
		return this.updateId;
	}

	public final void setLiveViewUpdateId(String liveViewUpdateId) {
		this.liveViewUpdateId = liveViewUpdateId;
	}

	public final Bitmap getThumbnail() {
		return this.thumbnail;
	}

	public final Bitmap getIcon() {
		return this.icon;
	}

	public final String getDtcpContents() {
		return this.dtcpContents;
	}

	public final int getSourceType() {
		return this.sourceType;
	}

	public final String getLiveViewUpdateId() {
		return this.liveViewUpdateId;
	}

	public final boolean hasLiveViewRef() {
		return this.liveViewRef;
	}

	/**
	 * Returns the live list, not a copy. Anything added through it must be a ResourceInfo for the
	 * lookups' casts to hold.
	 */
	public final ArrayList getChildren() {
		return this.children;
	}

	/**
	 * Returns the child added first, or null when there are none.
	 */
	public final ResourceInfo getFirstChild() {
		if (this.children.isEmpty()){
			return null;
		} else {
			return (ResourceInfo) this.children.get(0);
		}
	}

	public final ResourceInfo findVgaChild() {
		if (this.children.isEmpty()){
			return null;
		} else {
			for (int i = 0; i < this.children.size(); i++) {
				ResourceInfo child = (ResourceInfo) this.children.get(i);
				// When several children are VGA, the one added earliest is returned.
				if (child.getResolutionType() == ResolutionType.VGA) {
					return (ResourceInfo) this.children.get(i);
				}
			}
		}

		return null;
	}

	public final ResourceInfo findPrimaryChild() {
		if (this.children.isEmpty()){
			return null;
		} else {
			for (int i = 0; i < this.children.size(); i++) {
				ResourceInfo child = (ResourceInfo) this.children.get(i);
			    // Matches on isJpegThumbnail, so the "primary" child is the first resource that is
			    // a JPEG thumbnail.
			    if (child.isJpegThumbnail()) {
					return (ResourceInfo) this.children.get(i);
				}
			}
		}

		return null;
	}

	public final boolean isActive() {
		// No method here changes viewState, so within this class only sourceType == 1 makes this
		// true.
		if ((this.sourceType == 1) || this.viewState == 1){
			return true;
		} else {
			return false;
		}
	}

	public final boolean hasLiveViewUpdateId() {
		// Any non-null id counts as present, even an empty string.
		if (this.liveViewUpdateId == null){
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

	public final boolean hasChapterList() {
		return this.chapterList;
	}
}
