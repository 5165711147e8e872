/*
 * Seek support that ResourceInfo reads from the DLNA.ORG_OP value.
 */
package com.zennolor.pavc.viera.common;

public enum SeekMode {
    BYTE_RANGE,
    TIME_BASE,
    BYTE_AND_TIME,
    UNKNOWN
}
