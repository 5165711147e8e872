/*
 * Receives renderer events: transport-state messages drive the track, status and play-speed
 * callbacks, and volume messages drive onVolumeChanged.
 */
package com.zennolor.pavc.viera.connection;

import java.util.ArrayList;

public interface TransportListener {
    boolean onTrackChanged(String trackUri, int transportStatus, String title, String mimeType);

    boolean onTransportStatusChanged(int transportStatus);

    boolean onPlaySpeedsChanged(ArrayList playSpeeds);

    boolean onVolumeChanged(int volume, boolean mute);
}
