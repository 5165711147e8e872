/*
 * Declares an empty final class with no state or behaviour.
 */
package com.zennolor.pavc.viera.common;

public final class EmptyHolder {
}
