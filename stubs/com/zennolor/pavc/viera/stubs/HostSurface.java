package com.zennolor.pavc.viera.stubs;

import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host part that Robolectric lacks: on a device a SurfaceView's surface comes up once the view is
 * attached to a window, and its holder's callbacks hear surfaceCreated on a later turn of the main
 * thread. Robolectric fires none; this posts it.
 */
@Implements(SurfaceView.class)
public class HostSurface extends ShadowSurfaceView {

    @Implementation
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(getFakeSurfaceHolder().getCallbacks())) {
                    callback.surfaceCreated(getFakeSurfaceHolder());
                }
            }
        });
    }
}
