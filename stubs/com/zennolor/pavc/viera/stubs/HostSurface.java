package com.zennolor.pavc.viera.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host part that Robolectric lacks: on a device a SurfaceView's surface comes up once the view
 * shows, and the callbacks its holder has then hear surfaceCreated. Robolectric fires none; a run
 * calls {@link #create} while it runs the main looper. (A shadow of SurfaceView can't do it:
 * Robolectric's VideoView shadow must stay a subclass of its SurfaceView shadow.)
 */
public final class HostSurface {

    private static final Set<SurfaceView> created = Collections.newSetFromMap(new WeakHashMap<SurfaceView, Boolean>());

    private HostSurface() {
    }

    /** Brings up the surface of every SurfaceView shown under this view whose surface isn't up yet. */
    public static void create(View view) {
        if (view instanceof SurfaceView && view.isShown() && created.add((SurfaceView) view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                create(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
