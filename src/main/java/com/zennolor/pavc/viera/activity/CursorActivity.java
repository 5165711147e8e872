/*
 * Turns touches on a single pad view into cursor events for the TV and maps a row of buttons to
 * remote keys. Raw touches go from onTouch to a CursorGestureDetector, which calls back onGesture;
 * each tap, swipe or pinch becomes an EventInfo sent through the shared TvController. Swipe
 * positions are scaled by a factor picked from the application's sensitivity setting. The
 * controller is fetched once in onCreate, while the detector is rebuilt in every onResume and its
 * pending tap timeout is cancelled in onPause.
 */
package com.zennolor.pavc.viera.activity;

import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.ErrorToast;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.EventInfo;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.GestureEvent;
import com.zennolor.pavc.viera.utility.GestureListener;
import com.zennolor.pavc.viera.utility.CursorGestureDetector;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

public class CursorActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        GestureListener {

    private TvController remoteController;
    private View vectorView;
    private CursorGestureDetector touchHandler;
    private PointF[] touchPoints = new PointF[2];

    public static double sensitivity = 0.3;

    /**
     * Five entries, one per zoom level 0–4 from getZoomLevel; each is divided by the pad's pixel
     * size to turn a touch offset from the pad centre into output units.
     */
    private static final double[] xScaleFactors = { 7998, 13998, 19998, 25998, 31998 };
    private static final double[] yScaleFactors = { 7998, 13998, 19998, 25998, 31998 };

    /**
     * Wraps a single value as a click event and returns the controller's result code, which
     * onClick ignores.
     */
    private int sendCommand(int command) {
        EventInfo info = EventInfo.createClick(command);
        return remoteController.sendCursorCommand(info);
    }

    /**
     * Clamps the application's sensitivity into 0–4 so it always indexes the five-entry scale
     * arrays; for example 7 becomes 4 and -1 becomes 0.
     */
    private int getZoomLevel() {
        int zoomLevel = ((VieraRemoteApplication) getApplication()).getSensitivity();
        if (zoomLevel > 4) {
            zoomLevel = 4;
        } else if (zoomLevel < 0) {
            zoomLevel = 0;
        }
        return zoomLevel;
    }

    @Override
    public final void onGesture(GestureEvent event) {
        switch (event.getType()) {
        case TAP:
            int fingerNum = event.getFinger();
            // Taps are sent only for one to four fingers; the tap count is forced into 1–4, so a
            // count of 0 is sent as a single tap and 6 as 4.
            if (0 < fingerNum && fingerNum <= 4) {
                int tapCount = event.getCount();
                if (tapCount > 4) {
                    tapCount = 4;
                } else if (tapCount <= 0) {
                    tapCount = 1;
                }
                EventInfo info = EventInfo.createTap(fingerNum, tapCount);
                remoteController.sendCursorCommand(info);
            }
            break;
        case SWIPE:
            int fingerCount = event.getFinger();
            // Unlike taps, a zero finger count is accepted here.
            if (0 <= fingerCount && fingerCount <= 4) {
                float x = event.getX();
                float y = event.getY();
                int width = vectorView.getWidth();
                int height = vectorView.getHeight();
                // Worked example at level 2 on a 1000-pixel-wide pad: xFactor is 19998/1000 =
                // 19.998, so a touch at x = 750 (250 right of centre) sends 4999 after truncation.
                double xFactor = xScaleFactors[getZoomLevel()] / width;
                double yFactor = yScaleFactors[getZoomLevel()] / height;
                // The y offset is negated, so touches above the pad centre send positive y and
                // touches below send negative y.
                Point point = new Point((int) (xFactor * (x - (width / 2.0))),
                        (int) -(yFactor * (y - (height / 2.0))));
                int xOut = point.x;
                int yOut = point.y;
                EventInfo info = EventInfo.createSwipe(new Point(xOut, yOut), fingerCount);
                remoteController.sendCursorCommand(info);
            }
            break;
        case PINCH:
            // The pinch value is sent in thousandths and truncated, so 1.2345 becomes 1234.
            int zoomScale = (int) (event.getValue() * 1000);
            EventInfo info = EventInfo.createPinch(zoomScale);
            remoteController.sendCursorCommand(info);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_exit:
            // Each of these keys is looked up by index in the region configuration, so the key
            // string sent depends on the current region.
            TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDpadKey(14));
            break;
        case R.id.btn_sub_menu:
            TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDpadKey(15));
            break;
        case R.id.btn_return:
            TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDpadKey(16));
            break;
        case R.id.btn_viera_tools:
            TvController.getInstance().sendRemoteKey(RegionConfig.getInstance().getDpadKey(13));
            break;
        case R.id.btn_apps:
            TvController.getInstance().sendRemoteKey("NRC_APPS-ONOFF");
            break;
        case R.id.btn_home:
            TvController.getInstance().sendRemoteKey("NRC_HOME-ONOFF");
            break;
        case R.id.btn_vector_mac:
            // Sends two click events back to back, first 2048 and then 0.
            sendCommand(2048);
            sendCommand(0);
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(settings.getLayoutId(9));

        vectorView = findViewById(R.id.image_vector);
        vectorView.setOnTouchListener(this);

        // Show vector_mac button if applicable
        ImageButton btnMacClick = (ImageButton) findViewById(R.id.btn_vector_mac);
        // The extra button is shown only when the controller reports the extra capability, and is
        // removed from the layout otherwise.
        if (TvController.getInstance().isExtraCapable()) {
            btnMacClick.setVisibility(View.VISIBLE);
        } else {
            btnMacClick.setVisibility(View.GONE);
        }
        for (int i = 0; i < touchPoints.length; i++) {
            touchPoints[i] = new PointF();
        }
        String[] sGestureBtn = getResources().getStringArray(R.array.gesture_button);
        // Button names from the gesture_button array are resolved to view IDs at run time; names
        // with no matching view in this layout are skipped by the null check.
        for (int i = 0; i < sGestureBtn.length; i++) {
            ImageButton imageButton = (ImageButton) findViewById(getResources().getIdentifier(sGestureBtn[i], "id",
                    getPackageName()));
            if (null != imageButton) {
                imageButton.setOnClickListener(this);
            }
        }

        ImageButton btnNrcApps = (ImageButton) findViewById(R.id.btn_apps);
        if (null != btnNrcApps) {
            btnNrcApps.setOnClickListener(this);
        }

        ImageButton btnNrcHome = (ImageButton) findViewById(R.id.btn_home);
        if (null != btnNrcHome) {
            btnNrcHome.setOnClickListener(this);
        }

        remoteController = TvController.getInstance();
    }

    @Override
    public void onPause() {
        super.onPause();
        remoteController.closeSocket();
        // Stops a tap still waiting on its timeout from firing after the screen is paused.
        touchHandler.cancelTapTimeout();
    }

    @Override
    public void onResume() {
        super.onResume();
        remoteController.checkConnection();
        // A fresh detector on each resume, so no gesture state carries over from before the pause.
        touchHandler = new CursorGestureDetector(this);

        // Finish the activity when the application is searching, otherwise show the toast
        if (getApplication() instanceof VieraRemoteApplication
                && ((VieraRemoteApplication) getApplication()).isSearching()) {
            finish();
        } else {
            new ErrorToast(this).showError(38);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        touchHandler.onTouchEvent(event);
        // Consuming every event keeps the pad receiving the full down, move and up sequence the
        // detector needs.
        return true;
    }

}
