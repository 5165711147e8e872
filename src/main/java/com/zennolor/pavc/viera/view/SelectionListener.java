/*
 * Receives the direction code an OperationFrameView settles on after zooming out.
 */
package com.zennolor.pavc.viera.view;

import java.util.EventListener;

public interface SelectionListener extends EventListener {
    void onSelected(int direction);
}
