package com.zennolor.pavc.viera.stubs;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric's ShadowActivity answers getParent() from a field of its own, null for
 * the activities that a TabHost starts; this gives back the framework's parent (mParent).
 * Likewise getCurrentFocus() answers from a field that only tests set: this gives back the
 * window's focused view, as the framework does.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    protected Activity getParent() {
        return ReflectionHelpers.getField(real, "mParent");
    }

    @Implementation
    protected View getCurrentFocus() {
        return real.getWindow() != null ? real.getWindow().getCurrentFocus() : null;
    }
}
