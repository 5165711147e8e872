/*
 * On each connectivity broadcast, compares the current IP address with the one the activity saved
 * and checks whether Wi-Fi is going down. If the address changed or Wi-Fi is disabling or
 * disabled, it stores the new address, or 0 when Wi-Fi is off. It then cancels the device search
 * and restarts the controller library.
 */
package com.zennolor.pavc.viera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.jni.DLNAConnect;

/**
 * Tracks the device's IP address when the network connectivity changes
 */
final class NetworkChangeReceiver extends BroadcastReceiver
{
    final DeviceSelectActivity activity;
    
    /*package*/NetworkChangeReceiver(DeviceSelectActivity inActivity)
    {
        super();
        activity = inActivity;
    }
    
    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Broadcasts with any other action are ignored.
        if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            int currentIpAddress = DLNAConnect.VRGETIPADDRESS();

            WifiManager wifiManager = (WifiManager) activity.getSystemService(android.content.Context.WIFI_SERVICE);
            int connectionStatus = wifiManager.getWifiState();

            // Example: if the saved address equals the current one but Wi-Fi is DISABLED, the
            // block still runs and the saved address becomes 0. With Wi-Fi enabled and an
            // unchanged address, nothing happens.
            if ((activity.ipAddress != currentIpAddress)
                    || (connectionStatus == WifiManager.WIFI_STATE_DISABLING)
                    || (connectionStatus == WifiManager.WIFI_STATE_DISABLED))
            {
                if ((connectionStatus != WifiManager.WIFI_STATE_DISABLING)
                        && (connectionStatus != WifiManager.WIFI_STATE_DISABLED))
                {
                    activity.ipAddress = currentIpAddress;
                }
                else
                {
                    // Storing 0 while Wi-Fi is off means the first later broadcast that reads a
                    // nonzero address sees a change and restarts again.
                    activity.ipAddress = 0;
                }

                DeviceSelectActivity.cancelSearch(activity);
                // The library starts again on the new network; its DISCONNECTED restarts the list.
                TvController.getInstance().restartLibrary();
            }
        }
    }
}
