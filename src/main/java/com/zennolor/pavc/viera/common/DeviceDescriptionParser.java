/*
 * Turns a device-description XML string into a DeviceInfo. It walks the document with a pull
 * parser and copies the text of selected elements, matching element names while ignoring case.
 * X_NRCCAP text is split into capability flags by applyNrcCaps. When no X_NRCCAP element appears,
 * the device is put in DMR mode and a DMR UDN is built from the UDN. The method returns null if
 * the input cannot be set or an IOException occurs. After an XmlPullParserException, the values
 * read so far are kept, the DMR check still runs, and the DeviceInfo is returned.
 */
package com.zennolor.pavc.viera.common;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class DeviceDescriptionParser {
	public final static DeviceInfo parseDeviceDescription(String xml){
		DeviceInfo deviceInfo = new DeviceInfo();
		// Set when any X_NRCCAP element is seen, even one with no recognized capability, and it
		// alone decides the DMR fallback after the loop.
		boolean vrNrcCapFound = false;

		/* パーサの初期化 */ 
        XmlPullParser parser = Xml.newPullParser();

        try {
			parser.setInput(new StringReader(xml));
		} catch (XmlPullParserException e) {
			String msg;
			msg = "Parse Error:" + xml;
			return null;
		}

        /* 各要素から必要なデータを取り出す */
        try {
    		int type = parser.getEventType();
    		while(type != XmlPullParser.END_DOCUMENT){
    		    if(type == XmlPullParser.START_TAG){
    		        String tag_name = parser.getName();
    		        // Each handled tag is read with nextText, which leaves the parser on that
    		        // element's end tag. A handled element that appears twice keeps the last
    		        // value.
    		        if(tag_name.equalsIgnoreCase("friendlyName")) {
    		        	String nextText = parser.nextText();
    		        	deviceInfo.setFriendlyName(nextText);
						String msg;
						msg = "friendlyName: " + nextText;
					} else if (tag_name.equalsIgnoreCase("UDN")) {
    		        	// Keeps the text after "uuid:" up to any second occurrence, so
    		        	// "uuid:abc-0200-def" stores "abc-0200-def". The element text is expected
    		        	// to contain that prefix.
    		        	String nextText = parser.nextText().split("uuid:")[1];
    		        	deviceInfo.setUdn(nextText);
						String msg;
						msg = "UDN: " + nextText;
					} else if (tag_name.equalsIgnoreCase("X_VERSION")) {
    		        	// Text such as "NRC-4.00" becomes 4.0f. The part after "NRC-" must parse
    		        	// as a float.
    		        	String nextText = parser.nextText().split("NRC-")[1];
    		        	deviceInfo.setVersion(Float.valueOf(nextText));
						String msg;
						msg = "viera:X_VERSION: " + nextText;
					} else if (tag_name.equalsIgnoreCase("X_DEVICE_TYPE")) {
    		        	String nextText = parser.nextText();
    		        	deviceInfo.setDeviceType(nextText);
						String msg;
						msg = "viera:X_DEVICE_TYPE: " + nextText;
					} else if (tag_name.equalsIgnoreCase("X_KEY_TYPE")) {
    		        	String nextText = parser.nextText();
    					// A value "A,B" yields the list [A, B]. Items are not trimmed, so spaces
    					// around commas stay in the strings.
    					String[] keyTypeStrings = nextText.split(",");
    					ArrayList keyTypes = new ArrayList();
    					keyTypes.addAll(Arrays.asList(keyTypeStrings.clone()));
    		        	deviceInfo.setKeyTypes(keyTypes);
						String msg;
						msg = "viera:X_KEY_TYPE: " + nextText;
					} else if (tag_name.equalsIgnoreCase("X_NRCCAP")) {
						vrNrcCapFound = true;
    		        	String nextText = parser.nextText();
    		        	applyNrcCaps(deviceInfo, nextText);
						String msg;
						msg = "viera:X_NRCCAP: " + nextText;
					}
					else if (tag_name.equalsIgnoreCase("X_DMSUDN")) {
						String nextText = parser.nextText();
						deviceInfo.setDmsUdn(nextText);
						String msg;
						msg = "viera:X_DMSUDN: " + nextText;
					} else if (tag_name.equalsIgnoreCase("X_DMRUDN")) {
						String nextText = parser.nextText();
						deviceInfo.setDmrUdn(nextText);
						String msg;
						msg = "viera:X_DMRUDN: " + nextText;
					} else if(tag_name.equalsIgnoreCase("X_NRCUDN")) {
						String nextText = parser.nextText();
						deviceInfo.setNrcUdn(nextText);
						String msg;
						msg = "viera:X_NRCUDN: " + nextText;
					}
    		     }
    		     type = parser.next();
    		}
    	} catch (XmlPullParserException e) {
			String msg;
			msg = "XmlPullParserException text is empty?" + e;
		} catch (IOException e) {
    		return null;
		}

		if (vrNrcCapFound == false) {
			/* X_NRCCAP タグが存在しない場合はDMRモードとして処理する */ 
			deviceInfo.setDmrMode();
			// The stored UDN lacks the "uuid:" prefix, so it is added back here: "abc-0200-def"
			// gives "uuid:abc-0100-def". This relies on a UDN element having been read.
			String dmrUdn = deviceInfo.getUdn().replace("-0200-", "-0100-");
			dmrUdn = "uuid:" + dmrUdn;
			String msg;
			msg = "No NrcCapTag. create DMR UUID : " + dmrUdn;
			deviceInfo.setDmrUdn(dmrUdn);
		}
    	return deviceInfo;
	} 

	private static void applyNrcCaps(DeviceInfo deviceInfo, String capstr) {
		// Tokens are compared whole and ignoring case but are not trimmed, so " VR_POWER" with a
		// leading space matches nothing. Unknown tokens are ignored, and flags are only ever set
		// to true, never cleared.
		String[] nrcCaps = capstr.split(",");
		for (int i = 0; i < nrcCaps.length; i++) {
			String nrcCap = nrcCaps[i];
			if (nrcCap.equalsIgnoreCase("VR_POWER")) {
				deviceInfo.setPowerSupported(true);
			} else if (nrcCap.equalsIgnoreCase("VR_DMR")) {
				// Switches on DMR mode even though an X_NRCCAP element was present.
				deviceInfo.setDmrMode();
			} else if (nrcCap.equalsIgnoreCase("VR_DMS")) {
				deviceInfo.setDmsSupported(true);
			} else if (nrcCap.equalsIgnoreCase("VR_VGADMS")) {
				deviceInfo.setVgaDmsSupported(true);
			} else if (nrcCap.equalsIgnoreCase("VR_MEDIADMS")) {
				deviceInfo.setMediaDmsSupported(true);
			} else if (nrcCap.equalsIgnoreCase("VR_720PDMS")) {
				deviceInfo.setDms720pSupported(true);
			} else if (nrcCap.equalsIgnoreCase("VR_GPAD")) {
				deviceInfo.setGpadSupported(true);
			} else if (nrcCap.equalsIgnoreCase("VR_VECTOR")) {
				deviceInfo.setVectorSupported(true);
			} else if (nrcCap.equalsIgnoreCase("VR_BROWSER")) {
				deviceInfo.setBrowserSupported(true);
			} else if (nrcCap.equalsIgnoreCase("VR_MAC")) {
				deviceInfo.setExtraCapable(true);
			} else if (nrcCap.equalsIgnoreCase("VR_TVMUTE")) {
				deviceInfo.setTvMuteSupported(true);
			}
		}
	}
}
