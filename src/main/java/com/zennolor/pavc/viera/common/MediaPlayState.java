/*
 * Package-private player lifecycle states, from init through playback to completion or error.
 */
package com.zennolor.pavc.viera.common;

enum MediaPlayState {
    MEDIA_PLAY_UNKNOWN,
    MEDIA_PLAY_INIT,
    MEDIA_PLAY_PREPARING,
    MEDIA_PLAY_PREPARED,
    MEDIA_PLAY_STARTED,
    MEDIA_PLAY_PAUSED,
    MEDIA_PLAY_COMPLETED,
    MEDIA_PLAY_ERROR
}
