/*
 * Watches connectivity-change broadcasts and compares the address from DLNAConnect.VRGETIPADDRESS
 * with the ipAddress field of the owning TabBaseActivity, a field read and written here. A change
 * of address, or Wi-Fi disabled or disabling, stores the new value (zero while Wi-Fi is off), then
 * calls the activity's showPopUp and its controller's restartLibrary, in that order.
 */
package com.zennolor.pavc.viera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.zennolor.pavc.viera.jni.DLNAConnect;

final class ConnectivityReceiver extends BroadcastReceiver
{
    final TabBaseActivity activity;
    
    ConnectivityReceiver(TabBaseActivity base)
    {
        activity = base;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Both start at zero, but they are read only inside the connectivity branch, where they
        // are always assigned first.
        int ip = 0;
        int wifiState = 0;
        // ネットワーク接続変更通知ならば
        if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()))
        {
            ip = DLNAConnect.VRGETIPADDRESS();

            WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
            wifiState = wifiManager.getWifiState();

        	// ======================================================
        	// IPアドレスが変化した場合の処理
        	// ======================================================
            if( activity.ipAddress != ip ||
                wifiState == WifiManager.WIFI_STATE_DISABLED  ||
                wifiState == WifiManager.WIFI_STATE_DISABLING   )
            {
                // Wi-Fi off wins over the value read: zero is stored even if VRGETIPADDRESS
                // returned non-zero. Once Wi-Fi is back, any non-zero address then differs from
                // the stored zero. While Wi-Fi stays off, each broadcast runs this branch again.
                if( wifiState == WifiManager.WIFI_STATE_DISABLED  ||
                    wifiState == WifiManager.WIFI_STATE_DISABLING   )
                {
                    activity.ipAddress = 0;
                }
                else
                {
                    activity.ipAddress = ip;
                }

                activity.showPopUp();
                // The library starts again on the new network and reconnects to the TV.
                activity.tvController.restartLibrary();
            }
        }
    }
    
}
