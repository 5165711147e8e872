/*
 * Profile kinds that ResourceInfo derives from protocolInfo.
 */
package com.zennolor.pavc.viera.common;

public enum ProtocolType {
    UNKNOWN,
    DTCP,
    JPEG_TN
}
