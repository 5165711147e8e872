/*
 * States of the touch tracker in TouchGestureDetector, grouped by how many fingers are down.
 */
package com.zennolor.pavc.viera.utility;

public enum GestureState {
	NONE, 
	
	SINGLE_DOWN, 
	SINGLE_SWIPE, 
	
	DOUBLE_DOWN, DOUBLE_PINCH, 
	DOUBLE_ROTATE, 
	DOUBLE_SWIPE, 
	
	TRIPLE_DOWN, 
	TRIPLE_LONG_PRESS, 
	
	QUAD_DOWN, 
	QUAD_LONG_PRESS, 
	
	WAITING_RELEASE
}
