/*
 * Base activity that hides the title bar and, in onCreate, caches the application object and its
 * device-type settings. It gives empty defaults for the state, transport, system-update and input
 * listener callbacks, and every boolean callback returns false. It also sizes thumbnails from the
 * display size, for grid or list view, with separate divisors for tablet and phone.
 */
package com.zennolor.pavc.viera.common;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.pavc.viera.activity.state.ViewMode;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.InputListener;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.PowerState;
import com.zennolor.pavc.viera.connection.StateListener;
import com.zennolor.pavc.viera.connection.SystemUpdateListener;
import com.zennolor.pavc.viera.connection.TransportListener;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.util.ArrayList;

/**
 * BaseActivity.java
 * Activityの基底クラス
 */
public class BaseActivity extends Activity implements StateListener, TransportListener, SystemUpdateListener, InputListener
{
    /**
     * アプリケーションインスタンス
     */
    protected VieraRemoteApplication app;

    /**
     * Taken from the application's getDeviceType in onCreate; null before that.
     */
    protected RegionConfig settings;

    /**
     * otherHeight is taken off the display height first. Tablet mode is read from
     * RegionConfig.getInstance(), not from the settings field. Example, tablet grid with a
     * 1280x800 display and otherHeight 100: x = 1280/7.0 → 182, and height 700-48 = 652 gives y =
     * 652/5.5 → 118.
     */
    protected final Point computeThumbnailSize(int otherHeight, ViewMode mode)
    {
        Point thumbnail = new Point();
        WindowManager wm = (WindowManager) getSystemService(Activity.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        int width = disp.getWidth();
        int height = disp.getHeight() - otherHeight;
        //Tablet Mode
        if (RegionConfig.getInstance().isTabletMode())
        {
            if (ViewMode.GRID == mode)
            {
                thumbnail.x = (int) (width / 7.0);

                // On tablets a further 48 pixels come off the height in both modes.
                height = height - 48;
                thumbnail.y = (int) (height / 5.5);
            }
            else
            {
                height = height - 48;

                // サムネイルサイズを縦横比で統一（8:6)
                thumbnail.y = (int) (height / 7.5);

                // Multiplying before the integer divide keeps the 8:6 ratio. For example, height
                // 652 gives y = 86 and x = 688/6 = 114.
                thumbnail.x = (thumbnail.y * 8 / 6);
            }
        }
        //Phone Mode
        else
        {
            if (ViewMode.GRID == mode)
            {
                thumbnail.x = (int) (width / 6.5); // スクリーンサイズで変化
                // Phone mode subtracts nothing beyond otherHeight. For example, 800x480 with
                // otherHeight 60 gives x = 123 and y = 420/3.5 = 120.
                thumbnail.y = (int) (height / 3.5); // スクリーンサイズで変化
            }
            else
            {
                // サムネイルサイズを縦横比で統一（8:6)
                thumbnail.y = (int) (height / 6.5); // スクリーンサイズで変化

                thumbnail.x = (thumbnail.y * 8 / 6);
            }
        }
        return thumbnail;
    }

    /* (非 Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Android requires this before content is set, so subclasses must call super.onCreate
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        app = (VieraRemoteApplication)getApplication();
        settings = app.getDeviceType();
    }

    /**
     * アプリケーションのゲッター
     * @return the app
     */
    public final VieraRemoteApplication getApp()
    {
        return app;
    }

    /**
     * Empty default; subclasses override only the callbacks they need.
     */
    @Override
    public void onStateChanged(LibraryState state)
    {
        // do nothing.
    }

    @Override
    public void onError(ErrorCode errorCode)
    {
        // do nothing.
    }

    @Override
    public boolean onInputModeChanged(int inputMode, int keyboardType)
    {
        // Every boolean listener default here returns false.
        return false;
    }

    @Override
    public boolean onVolumeChanged(int volume, boolean mute)
    {
        return false;
    }

    @Override
    public boolean onPowerStateChanged(PowerState state)
    {
        return false;
    }

    @Override
    public boolean onTrackChanged(String trackUri, int transportStatus, String title, String mimeType)
    {
        return false;
    }

    @Override
    public boolean onPlaySpeedsChanged(ArrayList playSpeeds)
    {
        return false;
    }

    @Override
    public boolean onRcModeChanged(boolean rcModeActive)
    {
        return false;
    }

    public void onRefresh()
    {
    }

    @Override
    public boolean onTransportStatusChanged(int transportStatus)
    {
        return false;
    }

    public void onUpdate()
    {
        // do nothing.
    }

    @Override
    public boolean onAppInfoChanged(int appId)
    {
        return false;
    }

    @Override
    public boolean onSystemUpdate(int systemUpdateId)
    {
        return false;
    }
}
