/*
 * Handles the result of selecting a TV. On success it scans the device's key-type strings, turns
 * off feature flags on the DeviceInfo according to which groups matched, and stores the device and
 * its UDN on the owning TvController. It then sets the region list from the device and moves the
 * library to CONNECTED. Any other status moves it to DISCONNECTED. In both cases the owner's
 * onSelectCompleted runs last.
 */
package com.zennolor.pavc.viera.connection;

import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.RegionConfig;

import java.util.ArrayList;

final class ConnectResultHandler implements SelectListener {
    final TvController owner;

    ConnectResultHandler(TvController tvController) {
        this.owner = tvController;
    }

    @Override
    public final void onSelectResult(SelectStatus status, DeviceInfo deviceInfo) {
        // Each flag records one group of key types, and more than one can be set before the loop
        // ends.
        boolean remoteCw = false;
        boolean remoteRom = false;
        boolean remoteAirPad = false;
        boolean remoteCwRc = false;
        if (status == SelectStatus.SUCCEED) {
            // PAL-9, PAL-10 and PAL-7 match case-insensitively and stop the scan, so later entries
            // are never read. The other strings match exactly and the scan goes on. Example:
            // [PAL-12, PAL-10] sets remoteCw, then remoteRom, then stops.
            for (String keyType : (ArrayList<String>) deviceInfo.getKeyTypes()) {
                if (keyType.equalsIgnoreCase("PAL-9")) {
                    remoteCwRc = true;
                    break;
                }
                if (keyType.equalsIgnoreCase("PAL-10")) {
                    remoteRom = true;
                    break;
                }
                if (keyType.equalsIgnoreCase("PAL-7")) {
                    remoteCw = true;
                    break;
                }
                // PAL-8 skips the exact checks and falls through to set remoteAirPad, as PAL-13
                // and PAL-18 do; unlisted strings are skipped.
                if (!keyType.equals("PAL-8")) {
                    if (keyType.equals("PAL-14")) {
                        remoteCwRc = true;
                        continue;
                    }
                    if (keyType.equals("PAL-15") || keyType.equals("PAL-20")) {
                        remoteRom = true;
                        continue;
                    }
                    if (keyType.equals("PAL-12") || keyType.equals("PAL-17")) {
                        remoteCw = true;
                        continue;
                    }
                    if (!keyType.equals("PAL-13") && !keyType.equals("PAL-18")) {
                        continue;
                    }
                }
                remoteAirPad = true;
            }
            // remoteCwRc is tested first, so it wins: [PAL-12, PAL-14] clears all ten flags, not
            // just four.
            if (remoteCwRc) {
                deviceInfo.setDmsSupported(false);
                deviceInfo.setDms720pSupported(false);
                deviceInfo.setVgaDmsSupported(false);
                deviceInfo.setMediaDmsSupported(false);
                deviceInfo.setGpadSupported(false);
                deviceInfo.setExtraCapable(false);
                deviceInfo.setTvMuteSupported(false);
                deviceInfo.setVectorSupported(false);
                deviceInfo.setBrowserSupported(false);
                deviceInfo.setPowerSupported(false);
            } else if (remoteRom || remoteCw || remoteAirPad) {
                deviceInfo.setPowerSupported(false);
                deviceInfo.setVectorSupported(false);
                deviceInfo.setExtraCapable(false);
                deviceInfo.setTvMuteSupported(false);
            }
            this.owner.device = deviceInfo;
            if (deviceInfo != null) {
                this.owner.lastUdn = deviceInfo.getUdn();
                RegionConfig.getInstance().setRegion(TvController.getSupportedList(deviceInfo));
            }
            this.owner.setState(LibraryState.CONNECTED);
        } else {
            this.owner.setState(LibraryState.DISCONNECTED);
        }
        TvController.onSelectCompleted(this.owner);
    }
}
