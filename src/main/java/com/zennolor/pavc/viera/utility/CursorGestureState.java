/*
 * States of CursorGestureDetector's machine, from idle through tap, hold, pinch and swipe.
 */
package com.zennolor.pavc.viera.utility;

/**
 * WAITING_RELEASE ignores moves until every finger lifts, then returns to NONE.
 */
public enum CursorGestureState {
    NONE,
    DOWN,
    UP,
    PRESSED,
    PINCH,
    SWIPE,
    WAITING_RELEASE
}
