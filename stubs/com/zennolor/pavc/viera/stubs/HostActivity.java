package com.zennolor.pavc.viera.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * Host fix: Robolectric's ShadowActivity answers getParent() from a field of its own, null for
 * the activities that a TabHost starts; this gives back the framework's parent (mParent).
 * Likewise getCurrentFocus() answers from a field that only tests set: this gives back the
 * window's focused view, as the framework does. It also keeps which tab's activity asked for a
 * screen started for a result, which Robolectric forgets, so that Host.back() hands the result
 * to that activity as the platform does.
 */
@Implements(Activity.class)
public class HostActivity extends ShadowActivity {

    @RealObject
    private Activity real;

    /** The embedded id of the tab's activity that asked, for each screen started for a result from a tab. */
    static final Map<Intent.FilterComparison, String> askedByTab = new ConcurrentHashMap<Intent.FilterComparison, String>();

    @Implementation
    protected Activity getParent() {
        return ReflectionHelpers.getField(real, "mParent");
    }

    @Implementation
    protected View getCurrentFocus() {
        return real.getWindow() != null ? real.getWindow().getCurrentFocus() : null;
    }

    @Implementation
    protected void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        if (requestCode >= 0) {
            askedByTab.put(new Intent.FilterComparison(intent), ReflectionHelpers.<String>getField(child, "mEmbeddedID"));
        }
        Reflector.reflector(FromChild.class, real).startActivityFromChild(child, intent, requestCode, options);
    }

    @ForType(Activity.class)
    interface FromChild {
        @Direct
        void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options);
    }
}
