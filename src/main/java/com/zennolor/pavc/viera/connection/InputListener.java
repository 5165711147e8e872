/*
 * Receives changes parsed from "nrc" events: app id, input mode with keyboard code, power state
 * and rc-mode.
 */
package com.zennolor.pavc.viera.connection;

public interface InputListener {
    boolean onAppInfoChanged(int appId);

    boolean onInputModeChanged(int inputMode, int keyboardType);

    boolean onPowerStateChanged(PowerState powerState);

    boolean onRcModeChanged(boolean rcModeActive);
}
