/*
 * Read-only holder for one transport snapshot: the constructor stores status, track URI, play
 * speeds, title and MIME type, and the getters return them unchanged. The play-speed list is kept
 * and returned as the same reference, so a change made through one holder is seen by all.
 */
package com.zennolor.pavc.viera.common;

import java.util.ArrayList;

/**
 * Transport state of the renderer, as parsed from its LastChange event. Status is 0 playing,
 * 1 paused, 2 stopped, 3 no media and -1 unknown.
 */
public final class TransportInfo {
    private int status;
    private String uri;
    private ArrayList playSpeeds;
    private String title;
    private String mime;

    public TransportInfo(int status, String uri, ArrayList playSpeeds, String title, String mime) {
    	this.status = status;
    	this.uri = uri;
    	this.playSpeeds = playSpeeds;
    	this.title = title;
    	this.mime = mime;
    }

    public final int getTransportStatus() {
    	return status;
    }

    public final String getTrackUri() {
    	return uri;
    }

    public final String getTitle() {
    	return title;
    }

    public final String getMimeType() {
    	return mime;
    }

    public final ArrayList getPlaySpeeds() {
    	return playSpeeds;
    }
}
