package com.zennolor.pavc.viera.common;

/**
 * Callback registered through Controller.setUpdateListener; it takes no arguments.
 */
public interface UpdateListener {
    void onUpdate();
}
