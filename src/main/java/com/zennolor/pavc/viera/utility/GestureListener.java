/*
 * Single callback through which a GestureEvent is delivered.
 */
package com.zennolor.pavc.viera.utility;

public interface GestureListener {
    public void onGesture(GestureEvent event);
}
