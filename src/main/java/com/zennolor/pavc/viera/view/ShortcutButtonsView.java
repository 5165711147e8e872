/*
 * Shortcut panel whose buttons send menu keys by position. On attach, names from a region-chosen
 * string array become view ids, and buttons found inside this view, not the whole activity, get
 * this view as click listener; missing ones are skipped. A click sends the menu key at the index
 * of the button's id in that array.
 */
package com.zennolor.pavc.viera.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.common.InflatedLayoutView;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.TvController;

public final class ShortcutButtonsView extends InflatedLayoutView implements View.OnClickListener {
    private Activity activity;
    private int[] buttonIds;

    public ShortcutButtonsView(Context context) {
        super(context, RegionConfig.getInstance().getLayoutId(8));
        this.activity = (Activity)context;
    }

    protected final void onAttachedToWindow() {
        String[] buttonNames = this.getResources().getStringArray(RegionConfig.getInstance().getArrayResId(5));
        this.buttonIds = new int[buttonNames.length];

        for(int index = 0; index < buttonNames.length; ++index) {
            this.buttonIds[index] = this.getResources().getIdentifier(buttonNames[index], "id", this.activity.getPackageName());
            ImageButton button = (ImageButton)this.findViewById(this.buttonIds[index]);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        super.onAttachedToWindow();
    }

    public final void onClick(View view) {
        int id = view.getId();
        // An id not in the list falls back to index 0, the first menu key.
        int keyIndex = 0;

        for(int index = 0; index < this.buttonIds.length; ++index) {
            if (id == this.buttonIds[index]) {
                keyIndex = index;
                break;
            }
        }

        TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getMenuKey(keyIndex));
    }
}
