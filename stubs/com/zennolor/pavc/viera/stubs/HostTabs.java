package com.zennolor.pavc.viera.stubs;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host fix: Robolectric's own shadows fake TabActivity, ActivityGroup, TabHost and
 * TabHost.TabSpec, and never start a tab's contents. These shadows implement nothing, so the
 * framework's code runs and each tab's activity starts through LocalActivityManager.
 */
public final class HostTabs {

    private HostTabs() {
    }

    @Implements(TabActivity.class)
    public static class Tab extends HostActivity {
    }

    @Implements(ActivityGroup.class)
    public static class Group extends HostActivity {
    }

    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }

    /**
     * On SDK 35 LocalActivityManager asks the package manager whether a child is an SDK sandbox
     * activity, which Robolectric can't answer: none is here.
     */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class Sandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Always false here, whatever the context and intent. The platform's method can answer
            // true for an intent that starts an SDK sandbox activity, so in this stub no tab's
            // activity is ever taken for one.
            return false;
        }
    }
}
