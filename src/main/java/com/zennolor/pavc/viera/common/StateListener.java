package com.zennolor.pavc.viera.common;

/**
 * Callback registered through Controller.setStateListener; it takes no arguments.
 */
public interface StateListener {
    void onStateChanged();
}
