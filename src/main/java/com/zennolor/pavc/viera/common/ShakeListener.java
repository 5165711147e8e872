/*
 * Callback interface; ShakeDetector calls onShake once for each sensor event it judges a shake.
 */
package com.zennolor.pavc.viera.common;

public abstract interface ShakeListener {
	public abstract void onShake();
}
