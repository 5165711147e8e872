/*
 * Holds one shared public array of three menu label strings.
 */
package com.zennolor.pavc.viera.common;

public final class MenuNames {
	public static final String[] menuNames = {"Browser", "Keyboard", "Settings"};
}
