/*
 * Drives the tabbed remote under Robolectric against StandInTv TVs described by strings such as
 * "Den/US-1/VR_POWER,VR_BROWSER": a name, a region and a comma list of capabilities, with several
 * TVs separated by semicolons. Each test boots Host, sets the TVs, then goes through open, which
 * connects TvController to one TV and starts TabBaseActivity on it. Presses and gestures are
 * wrapped in keys, which compares the TV's received KEY list before and after the action. Each
 * expected string therefore holds only the keys that one action sent, in order.
 */
package com.zennolor.pavc.viera;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.PadModeActivity;
import com.zennolor.pavc.viera.activity.RemoteControlActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.stubs.Host;
import com.zennolor.pavc.viera.stubs.StandInTv;
import com.zennolor.pavc.viera.utility.Vector2Math;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** The tabbed remote: tab screen, header keys, remote pages, gesture pad, refused keys. */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {

    /** Connects to the given stand-in TV and opens the tab screen, as the TV list does. */
    private static TabBaseActivity open(int tv) {
        // The wait checks the uuid as well as the state, so a controller still connected to
        // another TV does not pass; the first test relies on this when it reopens with TV 1 after
        // TV 0.
        TvController.getInstance().connect(StandInTv.get(tv).udn);
        assertTrue(Host.waitFor(5000, () -> TvController.getInstance().getState() == LibraryState.CONNECTED
                && StandInTv.get(tv).udn.equals(TvController.getInstance().getUuid())));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabBaseActivity.class)
                .putExtra("OTHER_VIERA", true).putExtra("SHOW_NEW_APP_DIALOG", true);
        return Host.start(TabBaseActivity.class, intent);
    }

    /**
     * Boots Host afresh and replaces the whole TV set before connecting to the first TV, so one
     * test may call it twice to see a second configuration, as headerKeysSendPowerAndColours does.
     */
    private static TabBaseActivity open(String tvs) {
        Host.boot();
        StandInTv.set(tvs);
        return open(0);
    }

    /**
     * Clicks the tab's own view as a user would, and reads the current activity only after
     * Host.run(100), so the screen switch the click causes is in place.
     */
    private static Activity selectTab(TabBaseActivity tabs, int tab) {
        tabs.getTabHost().getTabWidget().getChildTabViewAt(tab).performClick();
        Host.run(100);
        return tabs.getCurrentActivity();
    }

    /** The resource id of a name, as the app's pages look their buttons up. */
    private static int id(String name, String type) {
        // Android's getIdentifier returns 0 when the package has no resource of that name and
        // type.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, type,
                RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Does the action and gives back the keys the TV received meanwhile, without "NRC_" and "-ONOFF". */
    private static String keys(Runnable action) {
        StandInTv tv = StandInTv.get(0);
        // Only the count is kept, so the subList below holds just the keys received during the
        // action: with 3 keys before and 4 after, only the fourth is returned.
        int before = tv.received("KEY").size();
        action.run();
        List<String> keys = tv.received("KEY");
        // Keys are joined with commas and the prefix and suffix removed, so NRC_POWER-ONOFF
        // becomes POWER; an action that sends nothing gives "", which the refused-key test
        // expects.
        return String.join(",", keys.subList(before, keys.size())).replace("NRC_", "").replace("-ONOFF", "");
    }

    /**
     * A method reference on a null view throws at once, so a button missing from the layout fails
     * here rather than sending nothing.
     */
    private static String press(View view) {
        return keys(view::performClick);
    }

    @Test
    public void tabScreenFollowsTheTvsCapabilitiesNameAndScreen() {
        Host.boot();
        // Den has VR_BROWSER and Attic has VR_VECTOR; the expected tab lists differ accordingly,
        // with Browser for Den and Touchpad as the first tab for Attic.
        StandInTv.set("Den/US-1/VR_POWER,VR_BROWSER;Attic/US-1/VR_POWER,VR_VECTOR");
        // Only Den is given an appPort; the test expects the DMP shortcut to be visible for Den
        // and gone for Attic.
        StandInTv.get(0).appPort = 55300;
        TabBaseActivity tabs = open(0);
        assertEquals(asList("Gesture pad", "Remote control", "Browser", "Keyboard", "Other"), Host.tabLabels(tabs));
        assertEquals("Den", ((TextView) tabs.findViewById(R.id.text_viera_name)).getText().toString());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_dmp_shortcut).getVisibility());
        VieraRemoteApplication app = (VieraRemoteApplication) tabs.getApplication();
        // The stored int of a mode is its tab slot: Browser is the third tab, so 2, while Settings
        // gets 5, one past the five tabs.
        assertEquals(2, app.getPreferenceInt("Browser"));
        assertEquals(5, app.getPreferenceInt("Settings"));

        // The TV's X_ScreenState event on the nrc service switches which of the two access images
        // shows, and both visibilities are checked after each change.
        StandInTv.get(0).send("nrc", "X_ScreenState", "off");
        Host.run(100);
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.image_common_access_info).getVisibility());
        assertEquals(View.GONE, tabs.findViewById(R.id.image_common_access_info_tvon).getVisibility());
        StandInTv.get(0).send("nrc", "X_ScreenState", "on");
        Host.run(100);
        assertEquals(View.GONE, tabs.findViewById(R.id.image_common_access_info).getVisibility());
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.image_common_access_info_tvon).getVisibility());
        assertEquals(RemoteControlActivity.class, selectTab(tabs, 1).getClass());
        assertEquals(tabs, tabs.getCurrentActivity().getParent());

        // The second open reuses the same application object, so app's preferences now hold
        // Attic's slots: Touchpad 0, Gesture pad 2.
        tabs.finish();
        tabs = open(1);
        assertEquals(asList("Touchpad", "Remote control", "Gesture pad", "Keyboard", "Other"), Host.tabLabels(tabs));
        assertEquals("Attic", ((TextView) tabs.findViewById(R.id.text_viera_name)).getText().toString());
        assertEquals(View.GONE, tabs.findViewById(R.id.btn_dmp_shortcut).getVisibility());
        assertEquals(2, app.getPreferenceInt("Gesture pad"));
        assertEquals(0, app.getPreferenceInt("Touchpad"));
    }

    @Test
    public void headerKeysSendPowerAndColours() {
        TabBaseActivity tabs = open("Den/JP-1/VR_POWER");
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_power).getVisibility());
        assertEquals("POWER", press(tabs.findViewById(R.id.btn_power)));
        assertEquals("BLUE", press(tabs.findViewById(R.id.btn_b)));
        assertEquals("RED", press(tabs.findViewById(R.id.btn_r)));
        assertEquals("GREEN", press(tabs.findViewById(R.id.btn_g)));
        assertEquals("YELLOW", press(tabs.findViewById(R.id.btn_y)));

        tabs = open("Den/JP-1");
        // Without VR_POWER the button is INVISIBLE rather than GONE, so it still holds its place
        // in the header.
        assertEquals(View.INVISIBLE, tabs.findViewById(R.id.btn_power).getVisibility());
    }

    /**
     * Turns each page of the remote tab and presses every button that the region's id-name array
     * lists for it (then APPS and HOME where the page has them); gives back the keys sent, one
     * page a line, and checks the page indicator.
     */
    private static String pressAllPages(String tv) {
        TabBaseActivity tabs = open(tv);
        RemoteControlActivity remote = (RemoteControlActivity) selectTab(tabs, 1);
        ViewPager pager = remote.findViewById(R.id.pager);
        int pages = pager.getAdapter().getCount();
        // A six-page region shows array 5 as its fourth page. JP-1's fourth expected line,
        // FAVORITE GUIDE OFFTIMER SPLIT SWAP R_SCREEN, therefore comes from array 5, while
        // five-page regions use arrays 0 to 4 in order.
        int[] arrays = pages == 6 ? new int[] { 0, 1, 2, 5, 3, 4 } : new int[] { 0, 1, 2, 3, 4 };
        StringBuilder sent = new StringBuilder();
        for (int page = 0; page < pages; page++) {
            pager.setCurrentItem(page);
            Host.run(50);
            ImageView indicator = tabs.findViewById(R.id.image_page_indicator);
            // The indicator drawable is named from the page count and the 1-based page, so the
            // third of six pages expects keymode_indicator6_3.
            assertEquals(id("keymode_indicator" + pages + "_" + (page + 1), "drawable"),
                    shadowOf(indicator.getDrawable()).getCreatedFromResId());
            // A name the array lists but the page has no view for makes press throw, so this also
            // checks that the layout holds every listed button.
            for (String id : tabs.getResources().getStringArray(RegionConfig.getInstance().getArrayResId(arrays[page]))) {
                sent.append(press(remote.findViewById(id(id, "id")))).append(' ');
            }
            for (int key : new int[] { R.id.btn_apps, R.id.btn_home }) {
                View button = remote.findViewById(key);
                // APPS and HOME are pressed only on the second page and only where its layout has
                // them; among the expected strings only PAL-17's second line ends with them.
                if (page == 1 && button != null) {
                    sent.append(press(button)).append(' ');
                }
            }
            // Replaces the trailing space of the page's last press with a line break, giving one
            // line per page as the expected strings are laid out.
            sent.setCharAt(sent.length() - 1, '\n');
        }
        return sent.toString();
    }

    @Test
    public void remotePagesSendTheRegionsKeys() {
        // JP-1 has six pages and US-1 and PAL-17 five; whole strings are compared, so the order of
        // the keys on each page is checked as well.
        assertEquals("CH_UP CH_DOWN VOLUP VOLDOWN CHG_INPUT MUTE CHG_NETWORK\n"
                + "UP DOWN LEFT RIGHT ENTER VTOOLS CANCEL SUBMENU RETURN\n"
                + "3D CC SAP MENU INTERNET VIERA_LINK RECLIST EPG DRIVE HOLD DATA INFO\n"
                + "FAVORITE GUIDE OFFTIMER SPLIT SWAP R_SCREEN\n"
                + "D1 D2 D3 D4 D5 D6 D7 D8 D9 D0 D11 D12\n"
                + "REW PLAY FF SKIP_PREV PAUSE SKIP_NEXT REC STOP 30S_SKIP\n", pressAllPages("Den/JP-1/VR_POWER"));
        assertEquals("CH_UP CH_DOWN VOLUP VOLDOWN CHG_INPUT MUTE\n"
                + "UP DOWN LEFT RIGHT ENTER VTOOLS CANCEL SUBMENU RETURN\n"
                + "3D CC SAP MENU INTERNET SD_CARD OFFTIMER GAME EZ_SYNC FAVORITE ASPECT INFO\n"
                + "D1 D2 D3 D4 D5 D6 D7 D8 D9 R_TUNE D0 PROG\n"
                + "REW PLAY FF SKIP_PREV PAUSE SKIP_NEXT REC STOP\n", pressAllPages("Den/US-1/VR_POWER"));
        assertEquals("CH_UP CH_DOWN VOLUP VOLDOWN CHG_INPUT MUTE TV\n"
                + "UP DOWN LEFT RIGHT ENTER VTOOLS CANCEL SUBMENU RETURN APPS HOME\n"
                + "3D SD_CARD DISP_MODE MENU INTERNET VIERA_LINK EPG PICTAI MPX INFO OFFTIMER HOLD\n"
                + "D1 D2 D3 D4 D5 D6 D7 D8 D9 R_TUNE D0 PROG\n"
                + "REW PLAY FF SKIP_PREV PAUSE SKIP_NEXT REC STOP 30S_SKIP\n", pressAllPages("Den/PAL-17"));
    }

    /** One touch event on the tab screen at points in the area; a second finger goes down or up last. */
    private static void touch(TabBaseActivity tabs, View area, int action, float... xy) {
        int[] at = new int[2];
        // Points are given relative to area, and its window position is added because the event
        // goes to the whole tab screen through dispatchTouchEvent.
        area.getLocationInWindow(at);
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] points = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            points[i] = new MotionEvent.PointerCoords();
            points[i].x = at[0] + xy[2 * i];
            points[i].y = at[1] + xy[2 * i + 1];
        }
        // With two points, DOWN and UP become POINTER_DOWN and POINTER_UP for the last pointer: a
        // count of 2 puts index 1 into the action, so only the second finger goes down or up. MOVE
        // carries all points unchanged.
        if (count > 1 && action != MotionEvent.ACTION_MOVE) {
            action = action == MotionEvent.ACTION_DOWN ? MotionEvent.ACTION_POINTER_DOWN : MotionEvent.ACTION_POINTER_UP;
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        long now = SystemClock.uptimeMillis();
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, ids, points, 0, 0, 1, 1, 0, 0, 0, 0));
        Host.run(20);
    }

    /** Puts one or two fingers down at the first points, moves them through the others and lifts them. */
    private static String gesture(TabBaseActivity tabs, View area, float[]... path) {
        // A point of four values is two fingers. The first finger goes down alone at from's first
        // pair, the second joins with the full point, and on the way out the second lifts before
        // the first. Every later point, the last included, is sent as a MOVE.
        float[] from = path[0];
        float[] to = path[path.length - 1];
        return keys(() -> {
            touch(tabs, area, MotionEvent.ACTION_DOWN, from[0], from[1]);
            if (from.length > 2) {
                touch(tabs, area, MotionEvent.ACTION_DOWN, from);
            }
            for (int i = 1; i < path.length; i++) {
                touch(tabs, area, MotionEvent.ACTION_MOVE, path[i]);
            }
            if (from.length > 2) {
                touch(tabs, area, MotionEvent.ACTION_UP, to);
            }
            touch(tabs, area, MotionEvent.ACTION_UP, to[0], to[1]);
        });
    }

    @Test
    public void gesturePadSendsTheRegionsKeys() {
        TabBaseActivity tabs = open("Den/US-5/VR_POWER");
        PadModeActivity pad = (PadModeActivity) tabs.getCurrentActivity();
        // Touches land on the parent of the gesture image, so the offsets below are measured from
        // that parent's corner.
        View area = (View) pad.findViewById(R.id.image_gesture_control).getParent();
        // A touch that starts and ends at the same place is a tap and sends ENTER; one-finger
        // swipes of 100 send the arrow key of their direction.
        assertEquals("ENTER", gesture(tabs, area, new float[] { 150, 100 }, new float[] { 150, 100 }));
        assertEquals("RIGHT", gesture(tabs, area, new float[] { 100, 100 }, new float[] { 200, 100 }));
        assertEquals("UP", gesture(tabs, area, new float[] { 150, 150 }, new float[] { 150, 50 }));
        // Two fingers moving up together send CH_UP, and moving left together send CHG_INPUT.
        assertEquals("CH_UP", gesture(tabs, area, new float[] { 100, 150, 200, 150 }, new float[] { 100, 50, 200, 50 }));
        assertEquals("CHG_INPUT", gesture(tabs, area, new float[] { 200, 100, 250, 100 }, new float[] { 100, 100, 150, 100 }));
        // The fingers spread from 40 apart to 240 and then 400 apart, and the pinch outward sends
        // MUTE.
        assertEquals("MUTE", gesture(tabs, area, new float[] { 130, 100, 170, 100 }, new float[] { 30, 100, 270, 100 },
                new float[] { -50, 100, 350, 100 }));
        // The finger line turns from (100,0) to (70,70), 45 degrees clockwise on screen, while its
        // length barely changes (100 to about 99); that turn sends VOLUP.
        assertEquals("VOLUP", gesture(tabs, area, new float[] { 100, 100, 200, 100 }, new float[] { 115, 65, 185, 135 }));

        assertEquals("RETURN", press(pad.findViewById(R.id.btn_return)));
        assertEquals("CANCEL", press(pad.findViewById(R.id.btn_exit)));
        assertEquals("SUBMENU", press(pad.findViewById(R.id.btn_sub_menu)));
        assertEquals("VTOOLS", press(pad.findViewById(R.id.btn_viera_tools)));
        assertEquals("APPS", press(pad.findViewById(R.id.btn_apps)));
        assertEquals("HOME", press(pad.findViewById(R.id.btn_home)));
    }

    @Test
    public void rotationAngleOfParallelAndOppositeFingerLines() {
        // Their cosines round just past 1 and -1.
        assertEquals(0, Vector2Math.angleBetween(new float[] { 1, 1 }, new float[] { 2, 2 }), 0);
        // A delta of 0 demands exactly 0 and exactly pi here, not just values close to them.
        assertEquals(Math.PI, Vector2Math.angleBetween(new float[] { 1, 1 }, new float[] { -1, -1 }), 0);
    }

    @Test
    public void aRefusedKeyShowsTheNetworkErrorAndReconnects() {
        TabBaseActivity tabs = open("Den/US-1/VR_POWER");
        // The TV refuses the full key name, prefix and suffix included, so RED is never recorded
        // as received and press returns "".
        StandInTv.get(0).refusedKey = "NRC_RED-ONOFF";
        assertEquals("", press(tabs.findViewById(R.id.btn_r)));
        Host.run(100);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Network error", ((TextView) popup.findViewById(R.id.text_err_dialog)).getText().toString());
        // After the refusal the controller is expected to reach CONNECTED again on its own within
        // 5000.
        assertTrue(Host.waitFor(5000, () -> TvController.getInstance().getState() == LibraryState.CONNECTED));

        // Once the clock moves on 2 seconds the error popup must have closed, after which keys go
        // through again and the TV-on image is still shown.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Host.run(100);
        assertFalse(popup.isShowing());
        assertEquals("GREEN", press(tabs.findViewById(R.id.btn_g)));
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.image_common_access_info_tvon).getVisibility());
    }

    /** Every region's pages, phone and tablet, hold each button its id-name arrays list. */
    @Test
    public void everyRegionsPagesHoldTheButtonsOfItsArrays() {
        // The tab screen serves only as the context that createViews builds pages in; the region
        // and tablet mode are then set directly on RegionConfig.
        TabBaseActivity tabs = open("Den/US-1");
        RegionConfig config = RegionConfig.getInstance();
        for (String region : ("JP-1 JP-2 JP-3 JP-4 JP-5 US-1 US-2 US-3 US-4 US-5 PAL-1 PAL-2 PAL-3 PAL-4 PAL-5 PAL-6 PAL-7"
                + " PAL-8 PAL-9 PAL-10 PAL-11 PAL-12 PAL-13 PAL-14 PAL-15 PAL-16 PAL-17 PAL-18 PAL-20").split(" ")) {
            for (boolean tablet : new boolean[] { false, true }) {
                config.setRegion(new ArrayList<String>(asList(region)));
                config.setTabletMode(tablet);
                ViewGroup[] pages = config.createViews(tabs);
                // Pages map to arrays in the same order pressAllPages uses, with array 5 fourth
                // when there are six pages.
                int[] arrays = pages.length == 6 ? new int[] { 0, 1, 2, 5, 3, 4 } : new int[] { 0, 1, 2, 3, 4 };
                for (int page = 0; page < pages.length; page++) {
                    String[] names = tabs.getResources().getStringArray(config.getArrayResId(arrays[page]));
                    // JP-2 shares JP-1's function2 names but has five menu keys: its page leaves out the sixth.
                    int count = region.equals("JP-2") && arrays[page] == 5 ? 5 : names.length;
                    for (int i = 0; i < names.length; i++) {
                        View button = pages[page].findViewById(id(names[i], "id"));
                        // Names before count must be ImageButtons on the page; for JP-2 the sixth
                        // menu name must be missing or not an ImageButton. The message names the
                        // region, mode and button that failed.
                        assertEquals(region + " " + tablet + " " + names[i], i < count, button instanceof ImageButton);
                    }
                }
            }
        }
        // The loop ends in tablet mode, so phone mode is set back on the config the screens read.
        config.setTabletMode(false);
    }
}
