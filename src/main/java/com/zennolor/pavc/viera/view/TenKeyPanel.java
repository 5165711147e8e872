/*
 * A number pad inflated from a region-specific layout, whose buttons send region-specific digit
 * keys to the TV controller. Each time it is attached to a window, it resolves its button ids by
 * name from a region-specific string array and registers itself as their click listener. Each
 * click then maps the button id to a digit key slot and sends that key.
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

public final class TenKeyPanel extends InflatedLayoutView
        implements View.OnClickListener {

    /**
     * Cast from the constructor's context, so the panel must be built with an Activity or the
     * constructor throws ClassCastException; it supplies the package name used to resolve ids.
     */
    private Activity activity;
    /**
     * Rebuilt from the name array on every attach.
     */
    private int buttonIds[];

    public TenKeyPanel(Context context) {
        super(context, RegionConfig.getInstance().getLayoutId(6));
        activity = (Activity) context;
    }

    @Override
    protected final void onAttachedToWindow() {
        String btnIdNames[] = getResources().getStringArray(RegionConfig.getInstance().getArrayResId(3));
        buttonIds = new int[btnIdNames.length];
        for (int i = 0; i < btnIdNames.length; i++) {
            buttonIds[i] = getResources().getIdentifier(btnIdNames[i], "id", activity.getPackageName());
            // The search covers only this panel's own view tree, so a name that matches no button
            // here leaves button null and is skipped.
            ImageButton button = (ImageButton) findViewById(buttonIds[i]);
            if (button != null) {
                button.setOnClickListener(this);
            }
        }

        super.onAttachedToWindow();
    }

    @Override
    public final void onClick(View view) {
        // Buttons 01 to 12 use digit key slots 0 to 11, while 00, last and minus reuse slots 10, 9
        // and 11, so they send the same keys as buttons 11, 10 and 12; any other id sends nothing.
        switch (view.getId()) {
            case R.id.btn_tenkey_01:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(0));
                return;

            case R.id.btn_tenkey_02:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(1));
                return;

            case R.id.btn_tenkey_03:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(2));
                return;

            case R.id.btn_tenkey_04:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(3));
                return;

            case R.id.btn_tenkey_05:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(4));
                return;

            case R.id.btn_tenkey_06:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(5));
                return;

            case R.id.btn_tenkey_07:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(6));
                return;

            case R.id.btn_tenkey_08:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(7));
                return;

            case R.id.btn_tenkey_09:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(8));
                return;

            case R.id.btn_tenkey_10:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(9));
                return;

            case R.id.btn_tenkey_11:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(10));
                return;

            case R.id.btn_tenkey_12:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(11));
                return;

            case R.id.btn_tenkey_00:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(10));
                return;

            case R.id.btn_tenkey_last:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(9));
                return;

            case R.id.btn_tenkey_minus:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDigitKey(11));
                return;
        }

    }

}
