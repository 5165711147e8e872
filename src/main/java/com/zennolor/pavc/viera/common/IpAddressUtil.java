package com.zennolor.pavc.viera.common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
  * @filename IpAddressUtil.java
 * IPアドレスのユーティリティクラス
 * 
 */
public final class IpAddressUtil {
	
	/**
	 * IPアドレスの文字列を取得する
	 * @param context アプリケーションコンテクスト
	 * @return String IPアドレス
	 */
	public static synchronized String getIpAddressText(final Context context) throws java.io.IOException
	{
		
		// IPアドレスの取得
	    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	    int ipAddress = wifiInfo.getIpAddress();
	    
	    String ipAddressText;
	    
	    if(ipAddress != 0){
	    	// 取得したIPアドレスの整形
	    	int ip_0 = (ipAddress >> 0)  & 0xFF;
	    	// For example, 0x0100A8C0 splits into 192, 168, 0 and 1, which gives 192.168.0.1.
	    	int ip_1 = (ipAddress >> 8)  & 0xFF;
	    	int ip_2 = (ipAddress >> 16) & 0xFF;
	    	int ip_3 = (ipAddress >> 24) & 0xFF;
	    	
	    	ipAddressText = ip_0 + "." + ip_1 + "." + ip_2 + "." + ip_3;
	
	    }else{
	    	ipAddressText = "0.0.0.0";
	    }
	    
		return ipAddressText;
	}

}
