/*
 * A single no-argument callback signalling that completion occurred.
 */
package com.zennolor.pavc.viera.common;

/**
 * Callback registered through Controller.setCompletionListener; it takes no arguments.
 */
public interface CompletionListener {
    void onCompletion();
}
