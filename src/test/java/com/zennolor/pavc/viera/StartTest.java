/*
 * Tests that launch the app from its launcher screen and follow it through the splash to the list
 * of TVs, then to the tabbed screen, reached by tapping a TV, by a TV saved earlier or by demo
 * mode. Each test first calls StandInTv.set to choose which TVs exist, before any launch. The
 * tests then check the shared TvController singleton's state and uuid, the RegionConfig region and
 * the device info the application saved. The launch and tvList helpers carry the common steps:
 * boot and start the launcher, then wait until the list shows a given number of rows.
 */
package com.zennolor.pavc.viera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zennolor.pavc.viera.activity.DeviceSelectActivity;
import com.zennolor.pavc.viera.activity.LogoActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.stubs.Host;
import com.zennolor.pavc.viera.stubs.StandInTv;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the app from its launcher screen and returns the screen it goes on to. */
    private static Activity launch() {
        // Host.boot always comes before Host.start; Host.next(5000) yields the activity the splash
        // starts, and callers check its type.
        Host.boot();
        Host.start(LogoActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        return Host.next(5000);
    }

    /** The TV list's rows, once the given number shows. */
    private static ListView tvList(Activity list, int count) {
        ListView rows = list.findViewById(R.id.viera_list);
        // getChildCount counts the rows laid out, so a count of 0 waits for the list to empty; the
        // assertion fails if the condition never holds within the 10000 passed.
        assertTrue(Host.waitFor(10000, () -> rows.getChildCount() == count));
        return rows;
    }

    @Test
    public void appStartsThroughTheSplashToTheTvList() {
        StandInTv.set("");
        VieraRemoteApplication app = (VieraRemoteApplication) RuntimeEnvironment.getApplication();
        // Before any launch the defaults hold: disconnected, sensitivity 2, sound on, region US-1;
        // with nothing saved the splash leads to DeviceSelectActivity.
        assertEquals(LibraryState.DISCONNECTED, TvController.getInstance().getState());
        assertEquals(2, app.getSensitivity());
        assertTrue(app.isSoundEnabled());
        assertEquals("US-1", RegionConfig.getInstance().getRegion());
        assertTrue(launch() instanceof DeviceSelectActivity);
    }

    @Test
    public void tvListShowsEachTvOrTheDemoButton() {
        // Entries are split by ';' and fields by '/', giving name, region and optional
        // capabilities; two entries give two rows, and while TVs are listed the demo button is
        // hidden.
        StandInTv.set("Living Room/US-1;Kitchen/JP-1");
        Activity list = launch();
        tvList(list, 2);
        String text = Host.text(list);
        assertTrue(text, text.contains("Living Room") && text.contains("Kitchen"));
        View demo = list.findViewById(R.id.btn_demo_mode);
        assertTrue(Host.waitFor(3000, () -> demo.getVisibility() == View.GONE));

        // The same open list is reused: with the TVs gone it empties to zero rows and the demo
        // button shows again, with no relaunch.
        StandInTv.set("");
        tvList(list, 0);
        assertTrue(Host.waitFor(3000, () -> demo.getVisibility() == View.VISIBLE));
    }

    @Test
    public void tappingATvConnectsSavesItAndOpensTheTabs() {
        StandInTv.set("Living Room/US-1/VR_POWER;Kitchen/JP-1");
        Activity list = launch();
        // Row index 1 is the Kitchen entry, so its udn becomes the controller's uuid and its JP-1
        // region replaces US-1.
        tvList(list, 2).getChildAt(1).performClick();
        Activity tabs = Host.next(10000);
        assertTrue(tabs instanceof TabBaseActivity);
        assertEquals(StandInTv.get(1).udn, TvController.getInstance().getUuid());
        assertEquals("JP-1", RegionConfig.getInstance().getRegion());
        VieraRemoteApplication app = (VieraRemoteApplication) tabs.getApplication();
        assertEquals("Kitchen", app.loadDeviceInfo().getFriendlyName());
        assertTrue(Host.text(tabs).contains("Kitchen"));
    }

    @Test
    public void aTvThatLeftFailsTheConnectAndTheListComesBack() {
        StandInTv.set("Living Room/US-1");
        Activity list = launch();
        ListView rows = tvList(list, 1);
        // The TV is marked absent after it is listed, so the tap connects to a TV that has gone;
        // the state falls back to DISCONNECTED, the adapter empties and no screen opens.
        StandInTv.get(0).present = false;
        rows.getChildAt(0).performClick();
        assertTrue(Host.waitFor(10000, () -> TvController.getInstance().getState() == LibraryState.DISCONNECTED
                && rows.getAdapter().getCount() == 0));
        assertNull(Host.next());
        StandInTv.get(0).present = true;
        tvList(list, 1);
    }

    @Test
    public void aSavedTvIsConnectedAtStartWithoutTheList() {
        StandInTv.set("Living Room/PAL-1");
        VieraRemoteApplication app = (VieraRemoteApplication) RuntimeEnvironment.getApplication();
        // The TV is saved, and onCreate runs again so the application reads it at start; the
        // launch then goes straight to the tabs, connected, with region PAL-1.
        app.saveDeviceInfo(TvController.getInstance().getDeviceData(StandInTv.get(0).udn));
        app.onCreate();
        Activity tabs = launch();
        assertTrue(tabs instanceof TabBaseActivity);
        assertEquals(LibraryState.CONNECTED, TvController.getInstance().getState());
        assertEquals("PAL-1", RegionConfig.getInstance().getRegion());
    }

    @Test
    public void demoModeOpensTheTabsWithNoTv() {
        StandInTv.set("");
        Activity list = launch();
        tvList(list, 0);
        list.findViewById(R.id.btn_demo_mode).performClick();
        Activity tabs = Host.next(10000);
        assertTrue(tabs instanceof TabBaseActivity);
        // Demo mode gives the CONNECTED state with a null device.
        assertNull(TvController.getInstance().getDevice());
        assertEquals(LibraryState.CONNECTED, TvController.getInstance().getState());
    }

    @Test
    public void someRegionsLoseCapabilitiesOnConnect() {
        // Both TVs declare VR_POWER, yet power stays off after connecting; browser support is kept
        // only for B (PAL-7, i == 1), while A (PAL-9) loses it even though it lists VR_BROWSER.
        StandInTv.set("A/PAL-9/VR_POWER,VR_BROWSER,VR_GPAD;B/PAL-7/VR_POWER,VR_VECTOR,VR_BROWSER");
        Host.boot();
        TvController controller = TvController.getInstance();
        for (int i = 0; i < 2; i++) {
            String udn = StandInTv.get(i).udn;
            controller.connect(udn);
            // Waiting for the uuid as well as CONNECTED ensures the second pass reads the device
            // of the TV just connected, not the first one.
            assertTrue(Host.waitFor(5000, () -> controller.getState() == LibraryState.CONNECTED && udn.equals(controller.getUuid())));
            DeviceInfo device = controller.getDevice();
            assertFalse(device.isPowerSupported());
            assertFalse(device.isVectorSupported());
            assertEquals(i == 1, device.isBrowserSupported());
        }
    }
}
