/*
 * Screen power state, set from X_ScreenState events and by setPowerOn.
 */
package com.zennolor.pavc.viera.connection;

public enum PowerState {
    ON,
    OFF
}
