/*
 * Lists TVs found on the network, connects to the one the user picks and then hands over to
 * TabBaseActivity. onResume starts a DeviceListPollTask, a one-shot timer task and a connectivity
 * receiver; results arrive in onDeviceListChanged and fill the adapter, and onPause undoes each of
 * these, so the two must stay paired. Connection progress comes back through onStateChanged:
 * CONNECTED opens the tab screen unless the screen was started with INTENT_START_APP, DISCONNECTED
 * clears the list and restarts the search, and CONNECTING shows a waiting dialog. The search task
 * and the dialogs are nulled whenever they are cancelled or dismissed, so later null checks skip
 * them.
 */
package com.zennolor.pavc.viera.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.LocaleListener;
import com.zennolor.pavc.viera.common.NewAppDialog;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.StateListener;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.connection.DeviceListListener;
import com.zennolor.pavc.viera.connection.DeviceListPollTask;
import com.zennolor.pavc.viera.jni.DLNAConnect;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.DeviceListAdapter;
import com.zennolor.pavc.viera.utility.DeviceSelectionListener;
import com.zennolor.pavc.viera.utility.MediaUtils;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.util.ArrayList;
import java.util.Timer;

public class DeviceSelectActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        StateListener, DeviceListListener, LocaleListener, DeviceSelectionListener {

    Handler handler = new Handler();
    /**
     * Counts CONNECTING callbacks since the last resume; only the first two show the waiting
     * dialog.
     */
    private int connectAttempts;
    private ProgressDialog waitingDialog;
    DeviceListAdapter deviceAdapter;
    DeviceListPollTask searchTask;
    /**
     * UUID of the TV the controller held just before the latest connect request, compared in
     * onStateChanged to tell whether a different TV was chosen.
     */
    private String lastUuid = null;
    ImageButton demoModeButton;
    int ipAddress;
    private BroadcastReceiver connectivityReceiver;
    ProgressDialog connectingDialog;
    private Timer scanTimer = null;
    /**
     * Set when the back key triggers a reconnect; lets a CONNECTING callback past the second
     * attempt go straight to the tab screen.
     */
    private boolean backPressed = false;
    private NewAppDialog newAppDialog;
    /**
     * Read from the INTENT_START_APP extra; while true, CONNECTED does not open the tab screen.
     */
    private boolean startedFromApp = false;

    /**
     * Static helper taking the activity explicitly; besides cancelling the poll task it tells the
     * controller to stop searching, which dismissDialogs does not do.
     */
    static void cancelSearch(DeviceSelectActivity activity) {
        if (null != activity.searchTask) {
            activity.searchTask.cancel(false);
            activity.searchTask = null;
        }
        TvController.getInstance().stopSearch();
    }

    /**
     * Saves the controller's current device before leaving. NEW_TASK with CLEAR_TOP reuses a
     * TabBaseActivity already in the task and clears activities above it, and finish removes this
     * screen so back does not return here.
     */
    private void launchTabActivity(boolean otherVieraSelected) {
        getApp().saveDeviceInfo(TvController.getInstance().getDevice());
        Intent intent = new Intent(this, TabBaseActivity.class);
        intent.putExtra("OTHER_VIERA", otherVieraSelected);
        intent.putExtra("SHOW_NEW_APP_DIALOG", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Calling it again does nothing more, since each reference is nulled after it is released;
     * onResume relies on this to clear leftovers before building new ones.
     */
    private void dismissDialogs() {
        if (null != connectingDialog) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
        if (null != waitingDialog) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        if (null != searchTask) {
            searchTask.cancel(false);
            searchTask = null;
        }
    }

    /**
     * Drops the reference without dismissing the dialog, so a later dismissDialogs will not touch
     * it.
     */
    static void clearConnectingDialog(DeviceSelectActivity activity) {
        activity.connectingDialog = null;
    }

    @Override
    public final void onLocaleChanged() {
        // the language has changed, so close this screen
        finish();
    }

    @Override
    public final void onStateChanged(final LibraryState state) {
        

        if (state == LibraryState.CONNECTED) {

            if (null != waitingDialog) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }

            boolean selectedVieraDifferent = false;
            String newUuid = TvController.getInstance().getUuid();
            // A null lastUuid counts as a different TV; with lastUuid "A", a new UUID "A" gives
            // false and "B" gives true.
            if (lastUuid == null || !lastUuid.equals(newUuid)) {
                selectedVieraDifferent = true;
            }

            if (!startedFromApp) {
                launchTabActivity(selectedVieraDifferent);
            }
        } else if (state == LibraryState.DISCONNECTED) {

            if (null != waitingDialog) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }

            if (null != searchTask) {
                searchTask.cancel(false);
                searchTask = null;
            }
            // The list is emptied before the new search so entries from the lost connection are
            // not kept.
            deviceAdapter.clear();

            // start device search
            searchTask = new DeviceListPollTask(this);
            searchTask.execute();

        } else if (state == LibraryState.CONNECTING) {

            if (null != waitingDialog) {
                waitingDialog.dismiss();
                waitingDialog = null;
            }
            // The first two CONNECTING callbacks after a resume each replace the waiting dialog;
            // later ones show nothing, and if back was pressed they abandon the attempt.
            if (connectAttempts < 2) {
                connectAttempts++;
                waitingDialog = new ProgressDialog(this);
                waitingDialog.setIndeterminate(true);
                waitingDialog.setCancelable(false);
                waitingDialog.setMessage(RegionConfig.getInstance().getLocationName(this, 34));
                waitingDialog.show();
            } else if (backPressed) {

                // Cancel the access attempt and return to TabBaseActivity
                if (null != searchTask) {
                    searchTask.cancel(false);
                    searchTask = null;
                }
                // Passes false, so the tab screen is not told a different TV was chosen.
                launchTabActivity(false);
            }
        }
    }

    @Override
    public final void onError(ErrorCode error) {
        
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stores every position change, including ones not made by the user, through the
        // application's sensitivity setter.
        app.setSensitivity(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onDeviceSelected(final DeviceInfo info) {
        // Cleared so that CONNECTED opens the tab screen. lastUuid keeps the previous TV for the
        // comparison in onStateChanged.
        startedFromApp = false;
        // The search is stopped before connecting, and backPressed is cleared so CONNECTING
        // callbacks for this choice never take the back path.
        if (null != searchTask) {
            searchTask.cancel(false);
            searchTask = null;
        }
        if (getApplication() instanceof VieraRemoteApplication) {
            ((VieraRemoteApplication) getApplication()).setTabletMode(false);
        }
        backPressed = false;
        lastUuid = TvController.getInstance().getUuid();
        TvController.getInstance().connect(info.getUdn());
    }

    @Override
    public final void onDeviceListChanged(DeviceInfo[] added, DeviceInfo[] removed) {

        // The first list update, even an empty one, ends the connecting dialog shown in onResume.
        if (null != connectingDialog) {
            connectingDialog.dismiss();
            connectingDialog = null;
        }
        // Additions are applied before removals; both arrays must be non-null because the for-each
        // loops read them directly.
        for (DeviceInfo item : added) {
            deviceAdapter.add(item);
        }

        for (DeviceInfo item : removed) {
            deviceAdapter.remove(item);
        }
        // The view is refreshed only when the list actually changed.
        if (added.length > 0 || removed.length > 0) {
            deviceAdapter.notifyDataSetChanged();
        }

        // A new thread is started for every list update.
        new Thread(new DeviceListRefreshRunnable(this)).start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
            // Acts on key release. When the controller still has a UUID, back reconnects to that
            // same TV and the event is consumed; otherwise normal back handling runs.
            case KeyEvent.KEYCODE_BACK:
                if (null != searchTask) {
                    searchTask.cancel(false);
                    searchTask = null;
                }
                if (null != TvController.getInstance().getUuid()) {
                    backPressed = true;
                    String uuid = TvController.getInstance().getUuid();
                    
                    // Setting lastUuid to the same UUID makes CONNECTED report that the TV did not
                    // change.
                    lastUuid = uuid;
                    TvController.getInstance().connect(uuid);
                    return true;
                }
                break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_demo_mode:
            if (getApplication() instanceof VieraRemoteApplication) {
                ((VieraRemoteApplication) getApplication()).setTabletMode(true);
            }
			// Demo mode launches the tab screen at once with a null connection target instead of
			// waiting for CONNECTED, and always flags a different TV.
			lastUuid = TvController.getInstance().getUuid();
            TvController.getInstance().connect((String) null);
            launchTabActivity(true);
            break;
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_select_layout);
        startedFromApp = getIntent().getBooleanExtra("INTENT_START_APP", false);
        this.demoModeButton = (ImageButton) findViewById(R.id.btn_demo_mode);
        this.demoModeButton.setOnClickListener(this);

        ImageButton btnPower = (ImageButton) findViewById(R.id.btn_power);
        // The shared header layout carries controls for other screens, so those are hidden here.
        btnPower.setVisibility(View.GONE);

        ImageButton btnDmpShortcut = (ImageButton) findViewById(R.id.btn_dmp_shortcut);
        btnDmpShortcut.setVisibility(View.GONE);

        ImageView infoNoAccess = (ImageView) findViewById(R.id.image_common_access_info_no_access);
        infoNoAccess.setVisibility(View.GONE);

        ImageView infoImage = (ImageView) findViewById(R.id.image_viera);
        infoImage.setVisibility(View.VISIBLE);

        TextView infoName = (TextView) findViewById(R.id.text_viera_name);
        infoName.setVisibility(View.GONE);

        ArrayList<DeviceInfo> list = new ArrayList<DeviceInfo>();
        // The adapter starts empty and is filled only through onDeviceListChanged.
        deviceAdapter = new DeviceListAdapter(this, list, this);
        ListView listView = (ListView) findViewById(R.id.viera_list);
        listView.setAdapter(deviceAdapter);
        ((VieraRemoteApplication) getApplication()).getMonitor().addListener(this);

        // The device's IP address is fetched once from the native library when the screen is
        // created.
        ipAddress = DLNAConnect.VRGETIPADDRESS();
        // The receiver is built once here but registered and unregistered on every resume and
        // pause.
        connectivityReceiver = new NetworkChangeReceiver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deviceAdapter = null;
        ((VieraRemoteApplication) getApplication()).getMonitor().removeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != newAppDialog) {
            newAppDialog.dismiss();
        }

        // Stops state callbacks before the dialogs and search are torn down.
        TvController.getInstance().removeListener(this);

        dismissDialogs();

        // Paired with the schedule in onResume.
        scanTimer.cancel();

        deviceAdapter.clear();
        // Must match the registerReceiver in onResume; unregistering a receiver that is not
        // registered throws.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        demoModeButton.setVisibility(View.VISIBLE);

        TextView textView = (TextView) findViewById(R.id.MenuName);
        textView.setText(RegionConfig.getInstance().getLocationName(this, 19));
        TvController.getInstance().addListener(this);

        
        TvController.getInstance().setSearchSleep(true);
        // Attempt count and back flag start fresh on every resume.
        connectAttempts = 0;
        backPressed = false;
        dismissDialogs();

        // This dialog stays up until the first list update reaches onDeviceListChanged.
        connectingDialog = new ProgressDialog(this);
        connectingDialog.setIndeterminate(true);
        connectingDialog.setCancelable(false);
        connectingDialog.setMessage(RegionConfig.getInstance().getLocationName(this, 20));
        connectingDialog.show();

        // start device search
        searchTask = new DeviceListPollTask(this);
        searchTask.execute();
        deviceAdapter.clear();

        // Daemon timer that runs one DeviceSelectTimerTask 4 seconds after resume; onPause cancels
        // it.
        scanTimer = new Timer(true);
        scanTimer.schedule(new DeviceSelectTimerTask(this), 4000L);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        boolean newHinted = getIntent().getBooleanExtra("SHOW_NEW_APP_DIALOG", false);

        // The new-app dialog is skipped only on the resume that received SHOW_NEW_APP_DIALOG set
        // to true; the extra is then reset to false, so later resumes show the dialog whenever
        // remote support is detected.
        if (MediaUtils.isRemoteSupported(this) && !newHinted) {
            newAppDialog = new NewAppDialog(this);
            newAppDialog.show();

        }
        getIntent().putExtra("SHOW_NEW_APP_DIALOG", false);

        // Finish device select from android remote
        if (getApplication() instanceof VieraRemoteApplication) {
            if (((VieraRemoteApplication) getApplication()).isSearching()) {
                finish();
            }
        }
    }
}
