/*
 * Holds a volume level and mute flag set once by the public constructor, with no setters.
 * parseVolumeInfo uses -1 for a missing volume.
 */
package com.zennolor.pavc.viera.common;

public final class VolumeInfo {
    private int volume;
    private boolean mute;

    private VolumeInfo() {
    }

    public VolumeInfo(int volume, boolean mute) {
    	this.volume = volume;
    	this.mute = mute;
    }

    public final int getVolume() {
    	return volume;
    }

    public final boolean getMute() {
    	return mute;
    }
}
