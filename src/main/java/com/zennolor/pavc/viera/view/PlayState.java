/*
 * Three playback states: playing, paused and stopped.
 */
package com.zennolor.pavc.viera.view;

public enum PlayState {
    PLAYING,
    PAUSE,
    STOP
}
