/*
 * Number pad whose buttons send remote keys by position. On attach, the names in a region-chosen
 * string array become view ids, and each button, found through the activity, gets this view as
 * click listener; a click sends the option key whose index matches the button's place in that
 * array.
 */
package com.zennolor.pavc.viera.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.common.InflatedLayoutView;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.TvController;

public final class NumberPadView extends InflatedLayoutView implements View.OnClickListener {
    private Activity activity;
    private int[] buttonIds;

    public NumberPadView(Context context) {
        super(context, RegionConfig.getInstance().getLayoutId(5));
        // The context must be an Activity, as the buttons are looked up in its view tree.
        this.activity = (Activity)context;
    }

    protected final void onAttachedToWindow() {
        String[] buttonNames = this.getResources().getStringArray(RegionConfig.getInstance().getArrayResId(2));
        this.buttonIds = new int[buttonNames.length];

        for(int index = 0; index < buttonNames.length; ++index) {
            this.buttonIds[index] = this.getResources().getIdentifier(buttonNames[index], "id", this.activity.getPackageName());
            ImageButton button = (ImageButton)this.activity.findViewById(this.buttonIds[index]);
            button.setOnClickListener(this);
        }

        super.onAttachedToWindow();
    }

    public final void onClick(View view) {
        int id = view.getId();
        // A view id not in the list falls back to index 0.
        int keyIndex = 0;

        for(int index = 0; index < this.buttonIds.length; ++index) {
            if (id == this.buttonIds[index]) {
                keyIndex = index;
                break;
            }
        }

        TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getOptionKey(keyIndex));
    }
}
