/*
 * Background-search event kinds; notify_background_search_callback maps native codes onto them.
 */
package com.zennolor.pavc.viera.jni;

public enum BackgroundSearchEvent {
	UNKNOWN,
	APPEAR,
	DISAPPEAR
}
