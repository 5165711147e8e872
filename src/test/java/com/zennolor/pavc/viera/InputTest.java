/*
 * Robolectric tests of the touchpad, game pad and keyboard screens. Each test connects through
 * Host to one StandInTv, whose received lists record what the app sends under keys such as TAP,
 * SWIPE, PINCH, KEY, CLICK, GAMEPAD and TEXT. inputMode sends the TV's keyboard-type event and
 * then its input-mode event. Helpers build multi-finger MotionEvents, advance the main looper
 * clock for the app's timers, and open and close the game pad through the start-for-result path.
 */
package com.zennolor.pavc.viera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zennolor.pavc.viera.activity.CursorActivity;
import com.zennolor.pavc.viera.activity.GamePadActivity;
import com.zennolor.pavc.viera.activity.KeyboardActivity;
import com.zennolor.pavc.viera.activity.RemoteControlActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.SubscriptionManager;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.stubs.Host;
import com.zennolor.pavc.viera.stubs.StandInTv;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Touchpad, game pad and keyboard, and the TV's input-mode requests that open them. */
@RunWith(RobolectricTestRunner.class)
public class InputTest {

    /**
     * Set by connect, and every helper below reads these fields, so connect must run first in each
     * test.
     */
    private StandInTv tv;
    private TabBaseActivity tabs;

    @Before
    public void freshSubscriptions() {
        // The subscription manager is a process-wide singleton: drop listeners left by earlier tests.
        ReflectionHelpers.setStaticField(SubscriptionManager.class, "instance",
                ReflectionHelpers.callConstructor(SubscriptionManager.class));
    }

    /** From the launcher through the TV list to the tab screen, connected to the one TV. */
    private void connect(String tvs) {
        tabs = Host.connect(tvs);
        tv = StandInTv.get(0);
        // Connecting ends on the touchpad tab; waiting for it ensures the screen the test touches
        // exists.
        assertTrue(Host.waitFor(5000, () -> tabs.getCurrentActivity() instanceof CursorActivity));
    }

    /** The TV changes its keyboard type and input mode (X_KeyboardType, X_InputMode) and says so. */
    private void inputMode(String mode, String keyboardType) {
        tv.send("nrc", "X_KeyboardType", keyboardType);
        tv.send("nrc", "X_InputMode", mode);
    }

    /** Lets the app's delayed messages (tap timeout, game-pad repeat) run. */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** One touch event on the view, with its fingers at the given view coordinates {x, y}. */
    private static void touch(View view, int action, float[]... points) {
        // Pointer ids are the indices 0, 1, and so on, and the coordinates are in the view's own
        // space.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        long now = SystemClock.uptimeMillis();
        // All events share one down and event time; the trailing arguments set meta and button
        // state to 0, x and y precision to 1, and device, edge flags, source and flags to 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A tap with this many fingers: each lands in turn, then each lifts, the last first. */
    private static void tap(View view, int fingers) {
        float[][] points = new float[fingers][];
        for (int i = 0; i < fingers; i++) {
            // Fingers sit 30 px apart at y 60, so four fingers land at x 40, 70, 100 and 130.
            points[i] = new float[] { 40 + 30 * i, 60 };
            // Each extra finger's down carries its index in the action; for the third finger,
            // ACTION_POINTER_DOWN (5) | 2 << 8 gives 517, sent with three pointers.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            touch(view, action, Arrays.copyOf(points, i + 1));
        }
        for (int i = fingers - 1; i >= 0; i--) {
            // Lifts run from the highest index down, and each event still lists the finger being
            // lifted, so the last event is ACTION_UP with one pointer.
            int action = i == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP | (i << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            touch(view, action, Arrays.copyOf(points, i + 1));
        }
    }

    private static float[] at(float x, float y) {
        return new float[] { x, y };
    }

    /** The game pad that the tab screen asked for. */
    private GamePadActivity openGamePad() {
        // The tab screen opens the game pad for a result; waiting for that request and then taking
        // the next activity yields the pad.
        assertTrue(Host.waitFor(2000, () -> shadowOf((Activity) tabs).peekNextStartedActivityForResult() != null));
        return (GamePadActivity) Host.next();
    }

    /** The game pad has closed: the tab screen comes back with its result. */
    private void closeGamePad(GamePadActivity pad) {
        assertTrue(pad.isFinishing());
        assertEquals(tabs, Host.back());
        // Lets the tab screen handle the pad's result before the test checks the tabs.
        Host.run(200);
    }

    /** A press and release of a game-pad view at its centre, each seen by the 25 ms update. */
    private static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, at(view.getWidth() / 2f, view.getHeight() / 2f));
        later(30);
        touch(view, MotionEvent.ACTION_UP, at(view.getWidth() / 2f, view.getHeight() / 2f));
        later(30);
    }

    /** The game-pad items the TV received, each run of repeats counted once. */
    private List<String> gamePadItems() {
        List<String> items = new ArrayList<String>();
        for (String item : tv.received("GAMEPAD")) {
            // Only consecutive duplicates are merged: [0 4, 0 4, 0 0, 0 4] becomes [0 4, 0 0, 0
            // 4], so a repeated press still counts again.
            if (items.isEmpty() || !items.get(items.size() - 1).equals(item)) {
                items.add(item);
            }
        }
        return items;
    }

    @Test
    public void touchpadSendsTapsDragsPinchKeysAndMacClick() {
        connect("Living Room/US-1/VR_POWER,VR_VECTOR,VR_MAC");
        Activity pad = tabs.getCurrentActivity();
        View vector = pad.findViewById(R.id.image_vector);
        // Waits for layout, because the drag scale checked below divides by the view's width and
        // height.
        assertTrue(Host.waitFor(2000, () -> vector.getWidth() > 0));
        int w = vector.getWidth();
        int h = vector.getHeight();

        // Taps: two quick one-finger taps count as one double tap; then 2, 3 and 4 fingers.
        tap(vector, 1);
        tap(vector, 1);
        // The 400 ms wait lets the tap timeout pass, so the next tap is not joined to these.
        later(400);
        for (int fingers = 2; fingers <= 4; fingers++) {
            tap(vector, fingers);
            later(400);
        }
        // The double tap shows as "2 1", and each multi-finger tap as "1" followed by its finger
        // count.
        assertEquals(Arrays.asList("2 1", "1 2", "1 3", "1 4"), tv.received("TAP"));
        // A tap, then a drag begun before the tap timeout: a later tap counts as one again.
        tap(vector, 1);
        touch(vector, MotionEvent.ACTION_DOWN, at(40, 60));
        touch(vector, MotionEvent.ACTION_MOVE, at(190, 60));
        touch(vector, MotionEvent.ACTION_UP, at(190, 60));
        later(400);
        tap(vector, 1);
        later(400);
        List<String> taps = tv.received("TAP");
        // Only the last TAP is checked: the drag reset the count, so the tap after it is a single
        // one.
        assertEquals("1 1", taps.get(taps.size() - 1));

        // A one-finger drag to 160 px right of and 40 px above the centre, then the lift (finger
        // count 0, as each tap's lift); scale 19998 at the default sensitivity 2, 31998 at 4.
        tv.received.clear();
        float cx = w / 2f;
        float cy = h / 2f;
        touch(vector, MotionEvent.ACTION_DOWN, at(cx, cy));
        touch(vector, MotionEvent.ACTION_MOVE, at(cx + 150, cy));
        touch(vector, MotionEvent.ACTION_MOVE, at(cx + 160, cy - 40));
        touch(vector, MotionEvent.ACTION_UP, at(cx + 160, cy - 40));
        ((VieraRemoteApplication) pad.getApplication()).setSensitivity(4);
        touch(vector, MotionEvent.ACTION_DOWN, at(cx, cy));
        touch(vector, MotionEvent.ACTION_MOVE, at(cx + 150, cy));
        touch(vector, MotionEvent.ACTION_MOVE, at(cx + 160, cy - 40));
        // Example with w = 1000 and h = 500: x2 = (int) 3199.68 = 3199 and y2 = (int) 1599.84 =
        // 1599. y is positive although the finger moved up 40 px.
        int x2 = (int) (19998.0 / w * 160);
        int y2 = (int) (19998.0 / h * 40);
        int x4 = (int) (31998.0 / w * 160);
        int y4 = (int) (31998.0 / h * 40);
        // Only each drag's final position appears. The second drag's lift comes after this assert,
        // which is why the list has no closing 0 for it.
        assertEquals(Arrays.asList(x2 + " " + y2 + " 1", x2 + " " + y2 + " 0", x4 + " " + y4 + " 1"), tv.received("SWIPE"));
        touch(vector, MotionEvent.ACTION_UP, at(cx + 160, cy - 40));

        // A two-finger pinch: 100 px apart, spread past 150 px more, then 250 px apart.
        touch(vector, MotionEvent.ACTION_DOWN, at(cx - 50, cy));
        touch(vector, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), at(cx - 50, cy), at(cx + 50, cy));
        touch(vector, MotionEvent.ACTION_MOVE, at(cx - 150, cy), at(cx + 150, cy));
        touch(vector, MotionEvent.ACTION_MOVE, at(cx - 125, cy), at(cx + 125, cy));
        // Of the two spreading moves, only one PINCH value arrives.
        assertEquals(Arrays.asList("2500"), tv.received("PINCH"));

        // The buttons send their keys; with VR_MAC the click button shows and sends the pair.
        int[] buttons = { R.id.btn_exit, R.id.btn_sub_menu, R.id.btn_return, R.id.btn_viera_tools, R.id.btn_apps, R.id.btn_home };
        for (int id : buttons) {
            pad.findViewById(id).performClick();
        }
        // Each button sends its key with the ONOFF suffix, in the order clicked.
        assertEquals(Arrays.asList("NRC_CANCEL-ONOFF", "NRC_SUBMENU-ONOFF", "NRC_RETURN-ONOFF", "NRC_VTOOLS-ONOFF",
                "NRC_APPS-ONOFF", "NRC_HOME-ONOFF"), tv.received("KEY"));
        View mac = pad.findViewById(R.id.btn_vector_mac);
        assertEquals(View.VISIBLE, mac.getVisibility());
        mac.performClick();
        // The click goes out as a pair, 2048 and then 0.
        assertEquals(Arrays.asList("2048", "0"), tv.received("CLICK"));
    }

    @Test
    public void gamePadOpenedByTheTvSendsJogAndButtonsUntilTheTvLeavesGamePadMode() {
        connect("Living Room/US-1/VR_POWER,VR_VECTOR,VR_GPAD");
        // Without VR_MAC in the description, the touchpad's click button is gone.
        assertEquals(View.GONE, tabs.getCurrentActivity().findViewById(R.id.btn_vector_mac).getVisibility());
        // Tab 3 is the Keyboard tab, which the tab screen must return to after the pad closes.
        tabs.getTabHost().setCurrentTab(3);
        Host.run(200);
        inputMode("gamepad-mode", "default");
        GamePadActivity pad = openGamePad();
        Host.run(200);

        // The jog flicked right (direction bit 4, sent on every update while held), then released.
        View jog = pad.findViewById(R.id.jog);
        float c = jog.getWidth() / 2f;
        touch(jog, MotionEvent.ACTION_DOWN, at(c, c));
        later(30);
        touch(jog, MotionEvent.ACTION_MOVE, at(c + 30, c));
        later(60);
        touch(jog, MotionEvent.ACTION_UP, at(c + 30, c));
        later(30);
        // The 4-way left (1), the left shoulder (16) and start (512), each pressed and released.
        press(pad.findViewById(R.id.btn_4l));
        press(pad.findViewById(R.id.btn_left));
        press(pad.findViewById(R.id.btn_start));
        // Start held until the system cancels the touch stream.
        View start = pad.findViewById(R.id.btn_start);
        touch(start, MotionEvent.ACTION_DOWN, at(start.getWidth() / 2f, start.getHeight() / 2f));
        later(30);
        touch(start, MotionEvent.ACTION_CANCEL, at(start.getWidth() / 2f, start.getHeight() / 2f));
        later(60);
        // Every press is followed by its "0 0" release, and the cancelled hold ends the same way
        // as a lift.
        assertEquals(Arrays.asList("0 4", "0 0", "1 0", "0 0", "16 0", "0 0", "512 0", "0 0", "512 0", "0 0"),
                gamePadItems());

        // The TV leaves game-pad mode: the pad closes and the tab screen is back on the Keyboard tab.
        inputMode("rc-mode", "default");
        Host.run(200);
        closeGamePad(pad);
        assertEquals(3, tabs.getTabHost().getCurrentTab());
    }

    @Test
    public void gamePadOpenedByTheUserClosesOnReturnAndNotOnTheTvsModes() {
        connect("Living Room/US-1/VR_POWER,VR_VECTOR,VR_GPAD");
        // What the Other list's game-pad row does (OtherTabActivity.onItemClick).
        tabs.rebuildTabs(5, true);
        GamePadActivity pad = openGamePad();
        inputMode("gamepad-mode", "default");
        inputMode("rc-mode", "default");
        Host.run(200);
        assertFalse(pad.isFinishing());
        pad.findViewById(R.id.btn_return).performClick();
        closeGamePad(pad);
        // A pad the user opened returns to tab 0, the touchpad, rather than the tab it was opened
        // from.
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        assertTrue(tabs.getCurrentActivity() instanceof CursorActivity);
    }

    @Test
    public void gamePadSendsAgainASecondAfterAFailedPress() {
        connect("Living Room/US-1/VR_POWER,VR_VECTOR,VR_GPAD");
        inputMode("gamepad-mode", "default");
        GamePadActivity pad = openGamePad();
        Host.run(200);
        TvController controller = TvController.getInstance();

        // The TV drops off the network for a moment: a press fails, and the app reconnects.
        tv.present = false;
        press(pad.findViewById(R.id.btn_4l));
        tv.present = true;
        assertTrue(Host.waitFor(5000, () -> controller.getState() == LibraryState.CONNECTED));
        Host.run(200);
        // Within a second of the failure a press is not sent; after it, one is.
        later(800);
        press(pad.findViewById(R.id.btn_left));
        later(300);
        assertTrue(Host.waitFor(5000, () -> controller.getState() == LibraryState.CONNECTED));
        Host.run(200);
        press(pad.findViewById(R.id.btn_start));
        // Neither the failed 4-way press nor the held-back left-shoulder press reached the TV;
        // only start and its release did.
        assertEquals(Arrays.asList("512 0", "0 0"), gamePadItems());
    }

    @Test
    public void keyboardOpenedByTheTvSendsTextLiveOrOnSendAndClosesInRcMode() {
        connect("Living Room/US-1/VR_POWER,VR_VECTOR");
        inputMode("string-mode", "default");
        assertTrue(Host.waitFor(2000, () -> tabs.getCurrentActivity() instanceof KeyboardActivity));
        Activity keyboard = tabs.getCurrentActivity();
        EditText field = keyboard.findViewById(R.id.editTextString);
        View send = keyboard.findViewById(R.id.buttonKeyboardSend);
        field.requestFocus();
        field.setText("hello");
        // In plain string mode, typing sends nothing until Send is clicked.
        assertTrue(tv.received("TEXT").isEmpty());
        send.performClick();
        assertEquals(Arrays.asList("hello"), tv.received("TEXT"));
        // After Send the field is empty and the button disabled.
        assertEquals("", field.getText().toString());
        assertFalse(send.isEnabled());
        // The keyboard opened without changing the current tab, which is still 0.
        assertEquals(0, tabs.getTabHost().getCurrentTab());

        // US region, one-string mode, qwerty: each change goes at once. The TV's rc mode closes it.
        inputMode("onestring-mode", "qwerty");
        assertTrue(Host.waitFor(2000, () -> tabs.getCurrentActivity() == keyboard));
        field.requestFocus();
        field.setText("a");
        // Each edit goes out at once, and the field empties after it.
        assertEquals(Arrays.asList("hello", "a"), tv.received("TEXT"));
        assertEquals("", field.getText().toString());
        inputMode("rc-mode", "qwerty");
        assertTrue(Host.waitFor(2000, () -> tabs.getTabHost().getCurrentTab() == 0));

        // A numeric keyboard opens the remote's ten-key page instead.
        inputMode("string-mode", "numeric");
        assertTrue(Host.waitFor(2000, () -> tabs.getCurrentActivity() instanceof RemoteControlActivity));
        // The pager's current page equals the region's group count from RegionConfig.
        assertEquals(RegionConfig.getInstance().getGroupCount(), ((ViewPager) tabs.getCurrentActivity().findViewById(R.id.pager)).getCurrentItem());
    }
}
