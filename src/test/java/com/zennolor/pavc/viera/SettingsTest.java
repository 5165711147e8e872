/*
 * Runs the app's screens under Robolectric from the launcher onward. tabs() goes from LogoActivity
 * to the TV list and, with a tap on the first TV, to TabBaseActivity; next() ends each screen that
 * finishes itself and opens the Intent it started. The screen field always holds the controller of
 * the newest screen, so pick, next and the pause and resume calls act on it. setUp boots Host with
 * the single TV in TV, adds an accelerometer and records every TvController state into states.
 * tearDown restores the static address and the default locale that tests change.
 */
package com.zennolor.pavc.viera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.ApplicationSettingActivity;
import com.zennolor.pavc.viera.activity.DeviceSelectActivity;
import com.zennolor.pavc.viera.activity.EulaActivity;
import com.zennolor.pavc.viera.activity.GamePadActivity;
import com.zennolor.pavc.viera.activity.LogoActivity;
import com.zennolor.pavc.viera.activity.OtherTabActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.activity.TabSettingActivity;
import com.zennolor.pavc.viera.common.NewAppDialog;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.StateListener;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.stubs.Host;
import com.zennolor.pavc.viera.stubs.ShadowDLNAConnect;
import com.zennolor.pavc.viera.stubs.StandInTv;
import com.zennolor.pavc.viera.utility.SoundEffects;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Other tab, tab and app settings, licence, new-app dialog, shake to exit, network and TV changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** No touchpad tab and no DMR: the gesture pad, keyboard and settings fill the free slots; TV media, the game
     *  pad and settings are listed under "Other". */
    private static final String TV = "Living Room/US-1/VR_POWER,VR_BROWSER,VR_GPAD,VR_VGADMS";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled in arrival order by the listener added in setUp; tests clear it just before the
     * change they watch, so index 0 is the first state after that change.
     */
    private final List<LibraryState> states = new ArrayList<LibraryState>();
    /**
     * Read when the test object is built, before any test sets Locale.JAPAN, so tearDown can
     * restore it.
     */
    private final Locale locale = Locale.getDefault();
    /**
     * Replaced by every open, so after next or a direct open it refers to the newest screen only.
     */
    private ActivityController<? extends Activity> screen;
    private Sensor accelerometer;

    @Before
    public void setUp() {
        Host.boot();
        StandInTv.set(TV);
        // Robolectric's device has no accelerometer: this one stands for the phone's.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        // Only state changes are recorded; errors are ignored, since the tests check errors
        // through the popup text.
        TvController.getInstance().addListener(new StateListener() {
            public void onStateChanged(LibraryState state) {
                states.add(state);
            }

            public void onError(ErrorCode code) {
            }
        });
    }

    @After
    public void tearDown() {
        // Resets the static address that networkChange overwrites, so the next test does not start
        // from an address a previous one set.
        ShadowDLNAConnect.ipAddress = 0x0100007f;
        Locale.setDefault(locale);
    }

    @Test
    public void otherTabHostsAModeAndTabSettingSwapsTabsForGood() {
        TabBaseActivity tabs = tabs();
        assertEquals(Arrays.asList("Gesture pad", "Remote control", "Browser", "Keyboard", "Other"), Host.tabLabels(tabs));
        OtherTabActivity other = other(tabs);
        ListView list = other.findViewById(R.id.setting_list);
        // Modes with no free tab are listed under Other, in this order; their positions are what
        // performItemClick uses below.
        assertEquals(Arrays.asList("TV Media", "Game Pad", "Settings"), items(list));

        // Game Pad opens as a separate screen through an Intent, while Settings at position 2
        // replaces the content inside the Other tab, which keeps its label.
        list.performItemClick(null, 1, 1);
        assertEquals(GamePadActivity.class.getName(), started().getComponent().getClassName());
        list.performItemClick(null, 2, 2);
        assertTrue(tabs.getCurrentActivity() instanceof ApplicationSettingActivity);
        assertEquals("Other", Host.tabLabels(tabs).get(4));

        tabs.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        assertTrue(tabs.getCurrentActivity() instanceof OtherTabActivity);
        tabs.findViewById(R.id.btn_tab_setting).performClick();
        Host.run(300);
        TabSettingActivity grid = (TabSettingActivity) tabs.getCurrentActivity();
        // The icon at index 6 is dropped on the fourth tab. The labels then show Settings there,
        // and the Keyboard it replaced moves into Other's list.
        drag(tabs, grid.findViewById(R.id.icon_grid_view), 6, 3);
        assertEquals(Arrays.asList("Gesture pad", "Remote control", "Browser", "Settings", "Other"), Host.tabLabels(tabs));
        tabs.findViewById(R.id.btn_setting_ok).performClick();
        assertTrue(tabs.getCurrentActivity() instanceof OtherTabActivity);
        assertEquals(Arrays.asList("TV Media", "Keyboard", "Game Pad"), items(tabs.getCurrentActivity().findViewById(R.id.setting_list)));

        // The app starts again with the TV still connected: the launcher goes straight to the tabs.
        screen.pause().stop().destroy();
        open(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
        // The stored slots survive the restart: the tabs opened by the launcher keep Settings in
        // the fourth place.
        assertEquals(Arrays.asList("Gesture pad", "Remote control", "Browser", "Settings", "Other"), Host.tabLabels((TabBaseActivity) next()));
        // VR_VGADMS in the TV's capabilities is expected to be kept in the stored device info.
        assertTrue(((VieraRemoteApplication) app).loadDeviceInfo().isVgaDmsSupported());
    }

    @Test
    public void appSettingsAreStoredAndReadByTheScreensAndItsButtonsOpenTheirScreens() {
        TabBaseActivity tabs = tabs();
        // The static soundPool is read by reflection so that its shadow can report which sounds
        // were played.
        Object sounds = ReflectionHelpers.getStaticField(SoundEffects.class, "soundPool");
        ApplicationSettingActivity settings = settings(tabs);
        assertEquals(2, ((SeekBar) settings.findViewById(R.id.sensitivity_seekbar)).getProgress());
        int toasts = ShadowToast.shownToastCount();
        // With the default settings, leaving for tab 0 plays the button sound, vibrates 30 ms and
        // shows exactly one toast.
        tabs.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        assertTrue(shadowOf((android.media.SoundPool) sounds).wasResourcePlayed(R.raw.button));
        assertEquals(30, shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        settings = settings(tabs);
        ((SeekBar) settings.findViewById(R.id.sensitivity_seekbar)).setProgress(4);
        // Each switch starts on and is clicked once, so sound, vibration and guide all end up off,
        // as the stored booleans confirm.
        settings.findViewById(R.id.sound_effect).performClick();
        settings.findViewById(R.id.vibration).performClick();
        settings.findViewById(R.id.chk_guide).performClick();
        SharedPreferences prefs = app.getSharedPreferences("VIERA_REMOTE_1", Context.MODE_PRIVATE);
        assertEquals(4, prefs.getInt("SENSITIVITY", -1));
        assertFalse(prefs.getBoolean("SOUND", true) || prefs.getBoolean("VIBRATION", true) || prefs.getBoolean("GUIDE", true));
        // Clears what was played and stops the vibrator, so the checks below see only the effect
        // of the next click.
        shadowOf((android.media.SoundPool) sounds).clearPlayed();
        ((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        tabs.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        assertFalse(shadowOf((android.media.SoundPool) sounds).wasResourcePlayed(R.raw.button));
        assertFalse(shadowOf((android.os.Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // With GUIDE off, the count stays one above its starting value, so this click showed no
        // toast.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        settings = settings(tabs);
        // A freshly opened settings screen reads the stored 4 back into the seek bar.
        assertEquals(4, ((SeekBar) settings.findViewById(R.id.sensitivity_seekbar)).getProgress());
        settings.findViewById(R.id.btn_settings).performClick();
        assertEquals(DeviceSelectActivity.class.getName(), started().getComponent().getClassName());
        settings.findViewById(R.id.btn_help).performClick();
        assertEquals("http://vendor.example/support/global/cs/tv/remote/android/index.html", started().getDataString());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.button_download_new_app_area).getVisibility());
        settings.findViewById(R.id.button_download_new_app).performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        settings.findViewById(R.id.btn_eula).performClick();
        Intent eula = started();
        // The licence screen is opened from the captured Intent, and open makes screen refer to
        // it, so the settings screen is paused first.
        screen.pause();
        EulaActivity licence = (EulaActivity) open(EulaActivity.class, eula);
        assertTrue(Host.text(licence).contains("This text stands in for the licence text.\n"));
        assertTrue(Host.text(licence).contains("Ver 1.0"));
        licence.findViewById(R.id.btn_setting_ok).performClick();
        assertTrue(licence.isFinishing());
    }

    @Test
    public void newAppDialogShowsUntilItsBoxIsTickedAndTriesTheNewApp() {
        open(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
        next();
        // On the TV list the dialog shows at once, and its positive button opens the store page of
        // the new app.
        NewAppDialog onList = newAppDialog();
        assertTrue(onList.isShowing());
        onList.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        Intent store = started();
        assertEquals("https://play.google.com/store/apps/details?id=com.zennolor.pavc.viera.vieraremote2", store.getDataString());

        TabBaseActivity tabs = pick();
        // newAppDialog returns the last NewAppDialog ever shown, so just after pick it is still
        // the list's dialog; only a pause and resume of the tabs shows a new one.
        assertTrue(newAppDialog() == onList);
        screen.pause().resume();
        NewAppDialog onTabs = newAppDialog();
        assertNotSame(onList, onTabs);
        assertTrue(onTabs.isShowing());
        // The box is ticked before the negative button is clicked. After that a resume shows no
        // new dialog, and SHOW_NEW_APP_DIALOG is stored as false.
        onTabs.findViewById(R.id.checkbox_donot_show_msg).performClick();
        onTabs.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.run(100);
        screen.pause().resume();
        assertTrue(newAppDialog() == onTabs);
        assertFalse(onTabs.isShowing());
        assertFalse(app.getSharedPreferences("VIERA_REMOTE_1", Context.MODE_PRIVATE).getBoolean("SHOW_NEW_APP_DIALOG", true));
    }

    @Test
    public void shakeShowsTheExitPanelWhoseButtonTurnsTheTvOffAndCloses() {
        TabBaseActivity tabs = tabs();
        View panel = tabs.findViewById(R.id.exit_app);
        // One reading of 40 on x, far above the 9.8 on z, is expected to count as a shake and show
        // the exit panel.
        shake();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A touch on the panel hides it again without sending any key, so the later check finds
        // the power key alone.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, panel.getVisibility());

        shake();
        assertEquals(View.VISIBLE, panel.getVisibility());
        tabs.findViewById(R.id.btn_power_shake).performClick();
        // The exit button turns the TV off with a single power key and then finishes the tab
        // screen.
        assertEquals(Arrays.asList("NRC_POWER-ONOFF"), StandInTv.get(0).received("KEY"));
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void networkChangeStopsTheListSearchShowsThePopupAndRestartsTheLibrary() {
        open(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
        DeviceSelectActivity list = (DeviceSelectActivity) next();
        // The running search task is read before the change so that its cancellation can be
        // checked after the broadcast.
        final AsyncTask<?, ?, ?> search = ReflectionHelpers.getField(list, "searchTask");
        networkChange(0x0200a8c0);
        assertTrue(search.isCancelled());
        // A new search task is expected within 8000 after the old one is cancelled, and the
        // library reports RESTARTING_LIBRARY.
        assertTrue(Host.waitFor(8000, () -> ReflectionHelpers.getField(list, "searchTask") != null));
        assertTrue(states.contains(LibraryState.RESTARTING_LIBRARY));

        TabBaseActivity tabs = pick();
        states.clear();
        // A second, different address while the tabs are open shows the network error popup and
        // restarts the library, which then connects to the same TV again.
        networkChange(0x0300a8c0);
        TextView popup = ShadowDialog.getLatestDialog().findViewById(R.id.text_err_dialog);
        assertEquals("Network error", popup.getText().toString());
        assertTrue(Host.waitFor(8000, () -> states.contains(LibraryState.CONNECTED)));
        assertEquals(LibraryState.RESTARTING_LIBRARY, states.get(0));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.image_common_access_info_tvon).getVisibility());

        // A change of locale followed by a configuration broadcast is expected to close the tab
        // screen.
        Locale.setDefault(Locale.JAPAN);
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        Host.run(100);
        assertTrue(tabs.isFinishing());
    }

    @Test
    public void wifiOffShowsTheTvDisconnectedAndWifiOnReconnects() {
        TabBaseActivity tabs = tabs();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        View noAccess = tabs.findViewById(R.id.image_common_access_info_no_access);
        wifi.setWifiEnabled(false);
        // Address 0 together with Wi-Fi off is what the app must read as having no network.
        networkChange(0);
        assertTrue(Host.waitFor(8000, () -> noAccess.getVisibility() == View.VISIBLE));
        // A further second shows the no-access image stays and the state stays DISCONNECTED rather
        // than starting a reconnect.
        Host.run(1000);
        assertEquals(View.VISIBLE, noAccess.getVisibility());
        assertEquals(LibraryState.DISCONNECTED, TvController.getInstance().getState());

        states.clear();
        wifi.setWifiEnabled(true);
        networkChange(0x0300a8c0);
        assertTrue(Host.waitFor(8000, () -> states.contains(LibraryState.CONNECTED) && noAccess.getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.image_common_access_info_tvon).getVisibility());
    }

    @Test
    public void tvGoneShowsTheTabsDisconnectedAndItsReturnConnectsAgain() {
        TabBaseActivity tabs = tabs();
        StandInTv tv = StandInTv.get(0);
        View noAccess = tabs.findViewById(R.id.image_common_access_info_no_access);
        // The TV leaves once with a byebye announcement and once silently; either way the first
        // state recorded is CONNECTING.
        for (boolean byebye : new boolean[] { true, false }) {
            states.clear();
            tv.setPresent(false, byebye);
            assertTrue(Host.waitFor(3000, () -> noAccess.getVisibility() == View.VISIBLE));
            assertEquals(LibraryState.CONNECTING, states.get(0));
            Host.run(300);
            // 300 later the controller is still CONNECTING, so the TV's absence does not end in a
            // disconnect.
            assertEquals(LibraryState.CONNECTING, TvController.getInstance().getState());
            tv.setPresent(true, false);
            // Its return is announced while the reconnects run: either may connect first, and the other
            // connects again.
            assertTrue(Host.waitFor(3000, () -> TvController.getInstance().getState() == LibraryState.CONNECTED));
            Host.run(300);
            assertTrue(Host.waitFor(3000, () -> TvController.getInstance().getState() == LibraryState.CONNECTED
                    && noAccess.getVisibility() == View.GONE));
        }
    }

    /** The launcher, the TV list and a tap on the TV: the tab screen, connected. */
    private TabBaseActivity tabs() {
        open(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
        next();
        return pick();
    }

    /** Taps the first TV of the list on screen. */
    private TabBaseActivity pick() {
        // Rows appear only once the search finds the TV, so the wait allows up to 8000.
        ListView rows = screen.get().findViewById(R.id.viera_list);
        assertTrue(Host.waitFor(8000, () -> rows.getChildCount() > 0));
        rows.getChildAt(0).performClick();
        return (TabBaseActivity) next();
    }

    private Activity open(Class<? extends Activity> type, Intent intent) {
        // setup takes the screen through create, start and resume, so it is on screen when
        // returned.
        screen = Robolectric.buildActivity(type, intent).setup();
        return screen.get();
    }

    /** Waits until the screen closes itself, ends it as the platform does, and opens the one it asked for. */
    private Activity next() {
        Activity from = screen.get();
        // Every move between screens in these tests is started by the screen finishing itself,
        // which this wait requires.
        assertTrue(Host.waitFor(8000, from::isFinishing));
        // The old screen is destroyed before the next one opens, as the platform would do.
        screen.pause().stop().destroy();
        Intent intent = started();
        try {
            // The class is taken from the Intent's component, so the new screen receives the same
            // Intent and extras the old one started it with.
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Intent started() {
        // Each call removes the oldest started Intent from the queue, so a test reads them in the
        // order the screens started them.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Collects the adapter's items themselves rather than the visible rows, so entries not laid
     * out on screen are still listed.
     */
    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(list.getAdapter().getItem(i));
        }
        return items;
    }

    private static OtherTabActivity other(TabBaseActivity tabs) {
        tabs.getTabHost().getTabWidget().getChildTabViewAt(4).performClick();
        return (OtherTabActivity) tabs.getCurrentActivity();
    }

    /**
     * Position 2 of Other's list is Settings, which opens inside the tab, so the current activity
     * of the tabs is the settings screen.
     */
    private static ApplicationSettingActivity settings(TabBaseActivity tabs) {
        ListView list = other(tabs).findViewById(R.id.setting_list);
        list.performItemClick(null, 2, 2);
        return (ApplicationSettingActivity) tabs.getCurrentActivity();
    }

    /** Drags the grid's icon onto a tab: the finger ends in the middle of the tab. */
    private static void drag(TabBaseActivity tabs, GridView grid, int icon, int tab) {
        // The grid fills its cells after layout, so the cell at index icon may appear only after
        // some waiting.
        Host.waitFor(2000, () -> grid.getChildCount() > icon);
        View cell = grid.getChildAt(icon);
        View target = tabs.getTabHost().getTabWidget().getChildTabViewAt(tab);
        int[] from = new int[2];
        int[] to = new int[2];
        grid.getLocationOnScreen(from);
        target.getLocationOnScreen(to);
        // The cell's centre in the grid's own coordinates, where the ACTION_DOWN is sent.
        int x = cell.getLeft() + cell.getWidth() / 2;
        int y = cell.getTop() + cell.getHeight() / 2;
        // The tab's centre on screen less the grid's screen origin gives the drop point in grid
        // coordinates: a grid at y 300 and a tab centred at y 40 give toY -260.
        int toX = to[0] + target.getWidth() / 2 - from[0];
        int toY = to[1] + target.getHeight() / 2 - from[1];
        long now = SystemClock.uptimeMillis();
        // The drag is three events 50 ms apart, so the finger jumps to the tab in a single move.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, toY, 0));
        Host.run(200);
    }

    private void shake() {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 40, 0, 9.8f }).build());
    }

    /**
     * Sets the address ShadowDLNAConnect reports and then broadcasts CONNECTIVITY_ACTION, so the
     * app reads the new address when it handles the broadcast.
     */
    private void networkChange(int address) {
        ShadowDLNAConnect.ipAddress = address;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.run(100);
    }

    /**
     * Keeps the last match, which is the NewAppDialog shown most recently; it returns null when
     * none has been shown.
     */
    private static NewAppDialog newAppDialog() {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof NewAppDialog) {
                dialog = shown;
            }
        }
        return (NewAppDialog) dialog;
    }
}
