/*
 * Broad media kinds; ResourceInfo assigns IMAGE, AUDIO or VIDEO.
 */
package com.zennolor.pavc.viera.common;

public enum ContentType {
    IMAGE,
    AUDIO,
    VIDEO,
    UNKNOWN
}
