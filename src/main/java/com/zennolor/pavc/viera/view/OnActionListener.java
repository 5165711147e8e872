/*
 * Event listener with a single argument-free callback for an action.
 */
package com.zennolor.pavc.viera.view;

import java.util.EventListener;

public interface OnActionListener
        extends EventListener {

    public abstract void onAction();
}
