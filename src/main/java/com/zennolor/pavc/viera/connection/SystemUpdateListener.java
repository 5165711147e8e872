/*
 * Receives the SystemUpdateID from "dms" events, parsed as an integer.
 */
package com.zennolor.pavc.viera.connection;

public interface SystemUpdateListener {
    boolean onSystemUpdate(int systemUpdateId);
}
