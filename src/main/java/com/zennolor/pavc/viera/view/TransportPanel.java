/*
 * A media transport panel inflated from a region-specific layout, whose buttons send
 * region-specific transport keys to the TV controller. Each time it is attached, it resolves its
 * button ids by name from a region-specific string array and registers itself as their click
 * listener. Each click then maps the button id to a transport key slot and sends that key.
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

public final class TransportPanel extends InflatedLayoutView
        implements View.OnClickListener {

    private Activity activity;
    private int buttonIds[];

    public TransportPanel(Context context) {
        super(context, RegionConfig.getInstance().getLayoutId(7));
        activity = (Activity) context;
    }

    @Override
    protected final void onAttachedToWindow() {
        String btnIdNames[] = getResources().getStringArray(RegionConfig.getInstance().getArrayResId(4));
        buttonIds = new int[btnIdNames.length];
        for (int i = 0; i < btnIdNames.length; i++) {
            buttonIds[i] = getResources().getIdentifier(btnIdNames[i], "id", activity.getPackageName());
            // The lookup covers the whole activity's view tree, not just this panel, so each name
            // in the array must resolve to an ImageButton already present there when the panel
            // attaches; a null result throws on the next line.
            ImageButton button = (ImageButton) activity.findViewById(buttonIds[i]);
            button.setOnClickListener(this);
        }

        super.onAttachedToWindow();
    }

    @Override
    public final void onClick(View view) {
        // Key slots follow the order fast rewind 0, play 1, fast forward 2, back 3, pause 4, skip
        // 5, record 6, stop 7 and 30 sec 8, not the order of these cases; any other id sends
        // nothing.
        switch (view.getId()) {
            case R.id.btn_mediaplayer_skip:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(5));
                return;

            case R.id.btn_mediaplayer_record:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(6));
                return;

            case R.id.btn_mediaplayer_stop:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(7));
                return;

            case R.id.btn_mediaplayer_30sec:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(8));
                return;

            case R.id.btn_mediaplayer_fast_rewind:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(0));
                return;

            case R.id.btn_mediaplayer_play:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(1));
                return;

            case R.id.btn_mediaplayer_fast_forward:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(2));
                return;

            case R.id.btn_mediaplayer_back:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(3));
                return;

            case R.id.btn_mediaplayer_pause:
                TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getTransportKey(4));
                return;

        }
    }
}
