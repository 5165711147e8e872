/*
 * Gesture kinds; toString formats fields for TAP, SWIPE and PINCH.
 */
package com.zennolor.pavc.viera.utility;

public enum GestureType {
    NONE,
    TAP,
    SWIPE,
    PINCH
}
