package com.zennolor.pavc.viera.stubs;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric's ShadowActivity answers getParent() from a field of its own, null for
 * the activities that a TabHost starts; this gives back the framework's parent (mParent).
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

    @RealObject
    private Activity real;

    @Implementation
    protected Activity getParent() {
        return ReflectionHelpers.getField(real, "mParent");
    }
}
