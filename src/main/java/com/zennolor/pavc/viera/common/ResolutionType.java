/*
 * Resolution classes ResourceInfo derives from its resolution string.
 */
package com.zennolor.pavc.viera.common;

public enum ResolutionType {
    VGA,
    HD,
    UNKNOWN
}
