/*
 * Consumes every touch on the view it is attached to by returning true, so the touch is not passed
 * on.
 */
package com.zennolor.pavc.viera.utility;

import android.view.MotionEvent;
import android.view.View;

final class TouchBlocker implements View.OnTouchListener {
    
    final DmpPlayerController owner;
    
    TouchBlocker(DmpPlayerController controller) {
	owner = controller;
    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
	return true;
    }
}
