/*
 * SSDP message kinds; ssdp_callback maps native codes 0 to 2 onto the last three.
 */
package com.zennolor.pavc.viera.jni;

public enum SsdpMessageType {
	UNKNOWN,
	SSDP_TYPE_ALIVE,
	SSDP_TYPE_BYEBYE,
	SSDP_TYPE_M_SEARCH
}
