package com.zennolor.pavc.viera.connection;

import java.util.ArrayList;

/**
 * Called on the manager's handler thread; SubscriptionManager ignores the return values.
 */
public interface TransportListener {
    boolean onTrackChanged(String trackUri, int trackIndex, String trackDuration, String trackMetadata);

    boolean onTrackIndexChanged(int trackIndex);

    boolean onTrackListChanged(ArrayList trackList);

    boolean onVolumeChanged(int volume, boolean mute);
}
