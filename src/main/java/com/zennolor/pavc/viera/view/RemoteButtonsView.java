/*
 * Panel of remote-control buttons that send TV keys. On attach, ids named in a region-chosen
 * string array plus the apps and home buttons get this view as click listener; names that resolve
 * to no view in the activity are skipped. A click maps the button id to a key: four from the
 * region's dpad table, five from its navigation table, and two fixed key strings for apps and
 * home.
 */
package com.zennolor.pavc.viera.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.common.InflatedLayoutView;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;

public final class RemoteButtonsView extends InflatedLayoutView implements View.OnClickListener {
    private Activity activity;

    public RemoteButtonsView(Context context) {
        super(context, RegionConfig.getInstance().getLayoutId(4));
        // The context must be an Activity; button lookups go through its whole view tree, not just
        // this view.
        this.activity = (Activity)context;
    }

    protected final void onAttachedToWindow() {
        String[] buttonNames = this.getResources().getStringArray(RegionConfig.getInstance().getArrayResId(1));
        int count = buttonNames.length;

        for(int index = 0; index < count; ++index) {
            int buttonId = this.getResources().getIdentifier(buttonNames[index], "id", this.activity.getPackageName());
            ImageButton button = (ImageButton)this.activity.findViewById(buttonId);
            // Names with no matching view give null and are skipped rather than wired.
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        // The apps and home buttons are wired by id outside the array, so they respond whatever
        // the region list holds.
        ImageButton appsButton = (ImageButton)this.activity.findViewById(R.id.btn_apps);
        if (appsButton != null) {
            appsButton.setOnClickListener(this);
        }

        ImageButton homeButton = (ImageButton)this.activity.findViewById(R.id.btn_home);
        if (homeButton != null) {
            homeButton.setOnClickListener(this);
        }

        super.onAttachedToWindow();
    }

    public final void onClick(View view) {
        // Ids not listed here send nothing. The numbers are indexes into the region's key tables,
        // not key codes.
        switch(view.getId()) {
            case R.id.btn_viera_tools:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDpadKey(13));
                break;
            case R.id.btn_exit:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDpadKey(14));
                break;
            case R.id.btn_sub_menu:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDpadKey(15));
                break;
            case R.id.btn_return:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDpadKey(16));
                break;
            case R.id.btn_direction_enter:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getNavKey(4));
                break;
            // Apps and home send the same fixed key strings in every region.
            case R.id.btn_apps:
                TvController.getInstance().sendRemoteKey("NRC_APPS-ONOFF");
                break;
            case R.id.btn_home:
                TvController.getInstance().sendRemoteKey("NRC_HOME-ONOFF");
                break;
            case R.id.btn_direction_up:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getNavKey(0));
                break;
            case R.id.btn_direction_down:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getNavKey(1));
                break;
            case R.id.btn_direction_left:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getNavKey(2));
                break;
            case R.id.btn_direction_right:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getNavKey(3));
                break;
        }

    }
}
