/*
 * Holds the display and lookup data of one browsable entry as plain fields behind getters and
 * setters that do no checks or conversion. Each setter stores the given reference as is, so a
 * later change to a shared Bitmap shows through. The only derived answer is isFolder, worked out
 * from the stored media type on each call.
 */
package com.zennolor.pavc.viera.common;

import android.graphics.Bitmap;

import com.zennolor.pavc.viera.view.MediaType;

import java.lang.ref.Reference;

public final class ContentItem {
    private int id;
    private String path;
    private String uri;
    /**
     * Zero until setTimestamp is called; the unit is whatever the caller stores, since nothing
     * here reads it.
     */
    private long timestamp = 0;
    private String info;
    private String parentId;
    private String extra;
    /**
     * The bitmap and the Reference next to it are separate slots; setting one neither clears nor
     * fills the other, so a reader may have to check both.
     */
    private Bitmap thumbnail;
    private Reference thumbnailRef;
    private MediaType type;

    private String title;

    private String creator;

    private String dateText;

    private String sizeText;

    public final void setId(int id) {
        this.id = id;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final void setThumbnail(Bitmap bitmap) {
        this.thumbnail = bitmap;
    }

    public final void setType(MediaType mediaType) {
        this.type = mediaType;
    }

    public final void setUri(String uri) {
        this.uri = uri;
    }

    public final void setThumbnailRef(Reference reference) {
        this.thumbnailRef = reference;
    }

    /**
     * True for any of the five folder media types and false for every other type, including the
     * null type of a fresh item; enum constants compare exactly by identity.
     */
    public final boolean isFolder() {
        return this.type == MediaType.FOLDER_VIDEO || this.type == MediaType.FOLDER_AUDIO || this.type == MediaType.FOLDER_IMAGE || this.type == MediaType.FOLDER_USER || this.type == MediaType.FOLDER;
    }

    public final int getId() {
        return this.id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final MediaType getType() {
        return this.type;
    }

    public final void setCreator(String creator) {
        this.creator = creator;
    }

    public final String getUri() {
        return this.uri;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final Reference getThumbnailRef() {
        return this.thumbnailRef;
    }

    public final void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public final Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public final void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public final String getCreator() {
        return this.creator;
    }

    public final void setExtra(String extra) {
        this.extra = extra;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setInfo(String info) {
        this.info = info;
    }

    public final String getParentId() {
        return this.parentId;
    }

    public final String getDateText() {
        return this.dateText;
    }

    public final String getSizeText() {
        return this.sizeText;
    }

    public final String getExtra() {
        return this.extra;
    }

    public final String getInfo() {
        return this.info;
    }

    public final long getTimestamp() {
        return this.timestamp;
    }
}
