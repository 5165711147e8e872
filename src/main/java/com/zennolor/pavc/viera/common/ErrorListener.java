/*
 * A single no-argument callback signalling that an error occurred.
 */
package com.zennolor.pavc.viera.common;

/**
 * Callback registered through Controller.setErrorListener; it takes no arguments.
 */
public interface ErrorListener {
    void onError();
}
