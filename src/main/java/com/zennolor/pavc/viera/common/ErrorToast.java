package com.zennolor.pavc.viera.common;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

public final class ErrorToast {
    private Context context;

    public ErrorToast(Context context) {
        this.context = context;
    }

    /**
     * The context must be an Activity whose application is a VieraRemoteApplication. A short toast
     * appears only when the guide is enabled, no update is required and a text exists for
     * messageIndex.
     */
    public final void showError(int messageIndex) {
        if (this.context != null && ((VieraRemoteApplication) ((Activity) this.context).getApplication()).isGuideEnabled() && !((VieraRemoteApplication) ((Activity) this.context).getApplication()).isUpdateRequired()) {
            RegionConfig.getInstance();
            String locationName = RegionConfig.getLocationName(this.context, messageIndex);
            if (locationName != null) {
                Toast.makeText(this.context, locationName, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
