/*
 * Hosts the remote's tabbed main screen: it builds five tabs from RegionConfig.tabModes, whose
 * item ids index tabActivityClasses, and relays TvController and SubscriptionManager events to the
 * shown child activity when that child is a BaseActivity. Each tab item carries a position, where
 * 0 to 4 is a visible slot, 5 is the overflow list and 6 keeps it out of tabOrder. Positions are
 * set from TV capabilities or restored from preferences, then saved again. switchToMode either
 * selects a slot or calls rebuildTabs, which recreates the tabs with the requested mode as the
 * fifth tab's content, and a Stack of earlier modes lets Back, returnToMode and onActivityResult
 * step back. suppressTabChange is raised around tab changes made in code, so onTabChanged then
 * skips sound, vibration and history.
 */
package com.zennolor.pavc.viera.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.DidlParser;
import com.zennolor.pavc.viera.common.ErrorDialog;
import com.zennolor.pavc.viera.common.LocaleListener;
import com.zennolor.pavc.viera.common.MediaItem;
import com.zennolor.pavc.viera.common.NewAppDialog;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.common.ResourceInfo;
import com.zennolor.pavc.viera.common.ShakeDetector;
import com.zennolor.pavc.viera.common.ShakeListener;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.InputListener;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.PowerState;
import com.zennolor.pavc.viera.connection.StateListener;
import com.zennolor.pavc.viera.connection.SubscriptionManager;
import com.zennolor.pavc.viera.connection.SystemUpdateListener;
import com.zennolor.pavc.viera.connection.TransportListener;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.jni.DLNAConnect;
import com.zennolor.pavc.viera.jni.DmpBrowseRes;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.DeviceItem;
import com.zennolor.pavc.viera.utility.MediaUtils;
import com.zennolor.pavc.viera.utility.SoundEffects;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.util.ArrayList;
import java.util.Stack;

/**
 * One instance acts as the click, touch, tab-change, connection-state, transport, system-update,
 * input, shake and locale listener, so this is the object registered with TvController,
 * SubscriptionManager, the shake detector and the application monitor, and removed from them
 * again.
 */
public class TabBaseActivity extends TabActivity implements View.OnClickListener, View.OnTouchListener,
        TabHost.OnTabChangeListener, StateListener, TransportListener, SystemUpdateListener, InputListener,
        ShakeListener, LocaleListener {

    /**
     * Request code checked in onActivityResult: a child started with it that returns RESULT_OK
     * makes this activity finish as well.
     */
    private static final int FINISH_ACTIVITY = 11;
    /**
     * Request code used by openDeviceSelect and openEula; onActivityResult has no case for it, so
     * such a result only sets the new-app-dialog flags.
     */
    private static final int ACTIVITY_RETURN_BUTTON = 4;

    /**
     * Indexed by a tab item's id, so id 2 opens RemoteControlActivity and id 10 opens
     * TabSettingActivity; ids are also written into tab specs and parsed back in onTabChanged, so
     * the order of this array has to match the mode ids used throughout this class.
     */
    public static final Class[] tabActivityClasses = { PadModeActivity.class, CursorActivity.class, RemoteControlActivity.class,
            BrowserModeActivity.class, OtherTabActivity.class, TabDummyActivity.class, KeyboardActivity.class, DmpActivity.class,
            DmsDmcActivity.class, ApplicationSettingActivity.class, TabSettingActivity.class };

    private TabHost tabHost;
    private ImageView vieraImage;
    private TextView vieraNameText;
    private ImageView accessInfoIcon;
    private ImageView accessNoAccessIcon;
    private ImageView tvOnIcon;
    private ImageView pageIndicatorImage;

    private View colorKeyHeader;
    private View tabLayoutHeader;

    private ImageButton powerButton;
    private ImageButton dmpShortcutButton;
    private ImageButton settingTabButton;
    private ImageButton settingOkButton;

    private LinearLayout exitAppLayout;

    int ipAddress;
    TvController tvController;

    /**
     * One DeviceItem per entry of RegionConfig.tabModes plus a trailing item with id 10 at
     * position 6, built by initTabItems.
     */
    private DeviceItem[] tabItems;
    /**
     * Items with a position below 6, leaving out ids 4 and 10, in display order; exposed through
     * getTabOrder.
     */
    private DeviceItem[] tabOrder;
    /**
     * Integer mode ids of earlier modes, pushed by pushTabMode and pushHistory and popped by Back,
     * returnToMode and the game pad result; kept to at most 1000 entries.
     */
    private Stack tabHistory;
    private RegionConfig resourceHelper;

    /**
     * Written as true in onSaveInstanceState; when onCreate finds it, the region and tab positions
     * are restored from stored data instead of being worked out again.
     */
    private final String pauseFlagKey = "PAUSE_FLAG";
    private ShakeDetector shakeDetector;

    /**
     * Mode id last recorded by pushTabMode; pushTabMode pushes this value onto the history before
     * replacing it.
     */
    private int currentTabMode;

    private boolean dmpAvailable;
    private boolean liveViewAvailable;
    private boolean dmpRequested;
    private boolean dmpShortcutPressed;

    /**
     * Mode shown as the fifth tab's content after rebuildTabs; 4 means the fifth tab shows its own
     * item, and returnToMode and the tab-setting OK click reset it to 4.
     */
    private int defaultTabMode;
    /**
     * True while this class changes tabs itself, so onTabChanged neither plays feedback nor pushes
     * history and does not start the game pad.
     */
    private boolean suppressTabChange;
    /**
     * Highest LiveViewUpdateID accepted by onSystemUpdate; -1 means none, so the next number read
     * is accepted.
     */
    private int lastLiveValue;
    /**
     * Set when an input request asks for keyboard type 2; read by isInputAllowed and cleared by
     * clearInputAllowed.
     */
    private boolean keyboardVisible;

    private String trackUri;
    private String trackTitle;
    private int trackStatus;
    private String sharedText;

    private BroadcastReceiver connectivityReceiver;

    private boolean useTabs;
    private boolean numericInput;
    private boolean subscribeFlag;
    /**
     * Mode (2 or 6) that onInputModeChanged switched to for a TV input request, so an input mode
     * of 0 can return from it; -1 when there is none, and pushTabMode clears it.
     */
    private int pendingInputMode;
    private boolean tvOn;
    /**
     * Last state passed to onPowerStateChanged; null until the first such event, which
     * getScreenState returns as is.
     */
    private PowerState screenState;

    private boolean dmpShortcutVisible;

    private NewAppDialog updateDialog;

    private boolean newAppDialogShown;

    private boolean inRemoteMode;

    /**
     * Starting values: no history entry or live value yet (lastLiveValue and pendingInputMode at
     * -1), and defaultTabMode at 4, so the fifth tab begins by showing its own item.
     */
    public TabBaseActivity() {
        shakeDetector = null;
        currentTabMode = 0;
        dmpAvailable = false;
        liveViewAvailable = false;
        dmpRequested = false;
        sharedText = null;
        dmpShortcutPressed = false;
        defaultTabMode = 4;
        suppressTabChange = false;
        lastLiveValue = -1;
        keyboardVisible = false;
        useTabs = true;
        numericInput = false;
        subscribeFlag = false;
        pendingInputMode = -1;
        tvOn = false;
        dmpShortcutVisible = false;
        newAppDialogShown = false;
        inRemoteMode = false;
    }

    /**
     * Hides the tab bar in landscape and shows it otherwise; runs on resume and on every
     * configuration change, and rotation happens only in modes that setOrientationForMode leaves
     * unspecified.
     */
    private void updateTabBarVisibility() {
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            findViewById(android.R.id.tabs).setVisibility(View.GONE);
        } else {
            findViewById(android.R.id.tabs).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The power button needs both a connection and tvOn, and hiding it with INVISIBLE keeps its
     * layout space; the DMP shortcut needs a connection and dmpShortcutVisible and is removed with
     * GONE. Callers change those flags first and then call this.
     */
    private void updateTabButtons() {
        if (tvController.getState() == LibraryState.CONNECTED) {
            powerButton.setVisibility(tvOn ? View.VISIBLE : View.INVISIBLE);
            dmpShortcutButton.setVisibility(dmpShortcutVisible ? View.VISIBLE : View.GONE);
        } else {
            powerButton.setVisibility(View.INVISIBLE);
            dmpShortcutButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns -1 when the history is empty, so callers must check for a negative mode before using
     * the result.
     */
    private int popTabHistory() {
        int result = -1;
        if (!tabHistory.empty()) {
            result = (Integer) tabHistory.pop();
        }
        return result;
    }

    /**
     * Rebuilds tabOrder after positions are restored from preferences, counting items below
     * position 6 that are not ids 4 or 10. With exactly five such items the order is fixed to
     * tabItems indexes 6, 1, 3, 7 and 9, which needs at least ten items; any other count keeps
     * tabItems order.
     */
    private void buildTabModes() {
        int count = 0;

        for (int i = 0; i < tabItems.length; i++) {
            if (6 > tabItems[i].getPosition() && 4 != tabItems[i].getId() && 10 != tabItems[i].getId()) {
                count++;
            }
        }
        tabOrder = new DeviceItem[count];

        if (count == 5) {
            tabOrder[0] = tabItems[6];
            tabOrder[1] = tabItems[1];
            tabOrder[2] = tabItems[3];
            tabOrder[3] = tabItems[7];
            tabOrder[4] = tabItems[9];
        } else {
            count = 0;
            for (int i = 0; i < tabItems.length; i++) {
                if (6 > tabItems[i].getPosition() && 4 != tabItems[i].getId() && 10 != tabItems[i].getId()) {
                    tabOrder[count] = tabItems[i];
                    count++;
                }
            }
        }
    }

    /**
     * Overlays stored positions on tabItems, keyed by each item's getUdn() string (the same value
     * used as its tab indicator label); a stored -1 leaves the current position in place.
     */
    private void loadTabModes() {
        VieraRemoteApplication vieraApp = (VieraRemoteApplication) getApplication();

        int mode;
        for (int i = 0; i < tabItems.length; i++) {
            mode = vieraApp.getPreferenceInt(tabItems[i].getUdn());
            if (mode != -1) {
                tabItems[i].setPosition(mode);
            }
        }
    }

    /**
     * Writes every item's position under its getUdn() key; in tablet mode nothing is written, so
     * stored phone positions are kept.
     */
    private void saveTabModes() {
        if (!((VieraRemoteApplication) getApplication()).isTabletMode()) {
            VieraRemoteApplication vieraApp = (VieraRemoteApplication) getApplication();

            for (int i = 0; i < tabItems.length; i++) {
                vieraApp.setPreferenceInt(tabItems[i].getUdn(), tabItems[i].getPosition());
            }
        }
    }

    /**
     * accessFlag 0 shows only the no-access icon, 1 shows the TV-on icon and the name, 2 shows the
     * info icon and the name; other values change no icons. With viewFlag set, a non-null title
     * replaces the logo image with the name, and a null title shows the logo and hides the name.
     */
    private void setAccessIcon(int accessFlag, boolean viewFlag, String titleLabel) {

        switch (accessFlag) {
        case 0:
            accessInfoIcon.setVisibility(View.GONE);
            accessNoAccessIcon.setVisibility(View.VISIBLE);
            tvOnIcon.setVisibility(View.GONE);
            break;
        case 1:
            vieraNameText.setVisibility(View.VISIBLE);
            accessInfoIcon.setVisibility(View.GONE);
            accessNoAccessIcon.setVisibility(View.GONE);
            tvOnIcon.setVisibility(View.VISIBLE);
            break;
        case 2:
            vieraNameText.setVisibility(View.VISIBLE);
            accessInfoIcon.setVisibility(View.VISIBLE);
            accessNoAccessIcon.setVisibility(View.GONE);
            tvOnIcon.setVisibility(View.GONE);
            break;
        }

        if (viewFlag) {
            if (null != titleLabel) {
                vieraNameText.setText(titleLabel);
                vieraImage.setVisibility(View.GONE);

            } else {
                vieraImage.setVisibility(View.VISIBLE);
                vieraNameText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unsubscribing runs before subscribing, so a call that asks for both starts from a clean
     * state. Callers pass (false, true) on disconnect and pause and (true, false) on connect and
     * resume; subscribing also needs a live connection. Subscription names must match exactly
     * between startSubscribe and stopSubscribe.
     */
    private void updateTvRegistration(boolean tvNotify, boolean unregister) {
        if (unregister) {
            SubscriptionManager.getInstance().removeTransportListener(this);
            SubscriptionManager.getInstance().removeInputListener(this);
            SubscriptionManager.getInstance().removeSystemUpdateListener(this);
            SubscriptionManager.getInstance().stopSubscribe("nrc");
            SubscriptionManager.getInstance().stopSubscribe("dms");
            SubscriptionManager.getInstance().stopSubscribe("dmr_volume");
            SubscriptionManager.getInstance().stopSubscribe("dmr_transport_state");
            // DMP is ended only on TVs that support DMS, matching the initDmp call below that runs
            // under the same check.
            if (tvController.isDmsSupported()) {
                tvController.endDmp();
            }
        }
        if (tvNotify && !tvController.isDisconnected()) {
            SubscriptionManager.getInstance().setPowerOn();
            SubscriptionManager.getInstance().addTransportListener(this);
            SubscriptionManager.getInstance().addInputListener(this);
            SubscriptionManager.getInstance().addSystemUpdateListener(this);
            // Three subscriptions follow: nrc events on the TV's UDN, volume events on its DMR
            // UDN, and AVTransport events found through the DMR's service list.
            SubscriptionManager.getInstance().startSubscribe("nrc",
                    TvController.getEventSubUrl(tvController.getDevice().getUdn()));
            SubscriptionManager.getInstance().startSubscribe("dmr_volume",
                    TvController.getEventSubUrl(tvController.getDevice().getDmrUdn()));
            SubscriptionManager.getInstance().startSubscribe("dmr_transport_state",
                    TvController.getServiceListEventSubUrl(tvController.getDevice().getDmrUdn(),
                            "urn:schemas-upnp-org:service:AVTransport:1"));

            String test = "    UUID:" + tvController.getDevice().getUdn();
            test = "DMR_UUID:" + tvController.getDevice().getDmrUdn();
            test = "Evn  URL:" + TvController.getEventSubUrl(tvController.getDevice().getUdn());
            test = "EvnV URL:" + TvController.getEventSubUrl(tvController.getDevice().getDmrUdn());
            test = "EvnA URL:" + TvController.getServiceListEventSubUrl(tvController.getDevice().getDmrUdn(),
                    "urn:schemas-upnp-org:service:AVTransport:1");

            // Refreshes the access icons and name now that the subscriptions exist.
            updateScreenState(true);

            // The DMS subscription, initDmp and connectDmpServer run only on TVs reporting DMS
            // support, in that order.
            if (tvController.isDmsSupported()) {
                SubscriptionManager.getInstance().startSubscribe("dms",
                        TvController.getEventSubUrl(TvController.getInstance().getDevice().getDmsUdn()));
                tvController.initDmp();
                tvController.connectDmpServer();
            }
        }
    }

    /**
     * Creates one item per mode id in tab: the title and label come from RegionConfig index tables
     * by array position i, the icon from the tab_icon array by mode id, and position -1 means not
     * yet placed. Returns false and leaves tabItems unchanged when tab is null.
     */
    private boolean initTabItems(int[] tab) {
        if (tab != null) {
            tabItems = new DeviceItem[tab.length + 1];
            TypedArray image = getResources().obtainTypedArray(R.array.tab_icon);

            for (int i = 0; i < tab.length; i++) {
                tabItems[i] = new DeviceItem(tab[i], this.getPackageName(), tabActivityClasses[tab[i]].getSimpleName(),
                        resourceHelper.getLocationName(this, RegionConfig.tabTitleIndexes[i]), image.getDrawable(tab[i]),
                        -1, resourceHelper.getLocationName(this, RegionConfig.tabLabelIndexes[i]));
            }
            // A TypedArray must be recycled once its drawables have been read.
            image.recycle();
            // A tab-setting item (id 10) is appended at position 6, so it stays out of tabOrder
            // and is placed only by swapTabsWithMode.
            tabItems[tab.length] = new DeviceItem(10, this.getPackageName(), tabActivityClasses[10]
                    .getSimpleName(), "NONE", null, 6, "NONE");

        } else {
            return false;
        }

        return true;
    }

    /**
     * Places items by TV capability: an unsupported feature gets position 6, a supported one its
     * fixed slot, and the vacancy flags record which of slots 0 to 4 are taken. Ids not named in
     * the switch keep -1 and fill free slots later. For example, without browser support id 3 gets
     * 6 and id 8 takes slot 2, leaving slot 3 for the first unplaced item.
     */
    private void assignTabPositions(int[] tab) {
        if (useTabs) {
            boolean[] vacancy = new boolean[5];

            for (int i = 0; i < vacancy.length; i++) {
                vacancy[i] = true;
            }

            for (int i = 0; i < tab.length; i++) {
                switch (tabItems[i].getId()) {
                case 1:
                    if (!tvController.isVectorSupported()) {
                        tabItems[i].setPosition(6);
                    } else {
                        tabItems[i].setPosition(0);
                        vacancy[0] = false;
                    }
                    break;

                case 2:
                    tabItems[i].setPosition(1);
                    vacancy[1] = false;
                    break;

                case 3:
                    if (!tvController.isBrowserSupported()) {
                        tabItems[i].setPosition(6);
                    } else {
                        tabItems[i].setPosition(2);
                        vacancy[2] = false;
                    }
                    break;

                // A supported game pad goes to the overflow position 5 and claims no slot.
                case 5:
                    if (!tvController.isGpadSupported()) {
                        tabItems[i].setPosition(6);
                    } else {
                        tabItems[i].setPosition(5);
                    }
                    break;

                case 4:
                    tabItems[i].setPosition(4);
                    vacancy[4] = false;
                    break;

                // The DMP item needs one of the DMS media capabilities and Android 2.3 or later;
                // otherwise it gets position 6.
                case 7:
                    if ((tvController.isVgaDmsSupported() || tvController.isMediaDmsSupported() || tvController.isDms720pSupported())
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        tabItems[i].setPosition(5);
                    } else {
                        tabItems[i].setPosition(6);
                    }
                    break;

                // With no device yet, id 8 takes slot 3 or slot 2 depending on browser support;
                // with a device it also needs DMR mode, or it gets position 6.
                case 8:
                    if (tvController.getDevice() == null) {
                        if (tvController.isBrowserSupported()) {
                            tabItems[i].setPosition(3);
                            vacancy[3] = false;
                        } else {
                            tabItems[i].setPosition(2);
                            vacancy[2] = false;
                        }
                    } else if (!tvController.isDmrMode()) {
                        tabItems[i].setPosition(6);
                    } else if (tvController.isBrowserSupported()) {
                        tabItems[i].setPosition(3);
                        vacancy[3] = false;
                    } else {
                        tabItems[i].setPosition(2);
                        vacancy[2] = false;
                    }
                    break;
                }
            }

            // Fill empty tab slots with items that have no position yet
            for (int i = 0; i < vacancy.length; i++) {
                // Free slots are filled in slot order with the first item, in tabItems order, that
                // still has a negative position.
                if (vacancy[i]) {
                    for (int j = 0; j < tabItems.length; j++) {
                        if (tabItems[j].getPosition() < 0) {
                            vacancy[i] = false;
                            tabItems[j].setPosition(i);
                            break;
                        }
                    }
                }
            }

            // Items still unplaced go to the overflow position 5.
            for (int i = 0; i < tabItems.length; i++) {
                if (tabItems[i].getPosition() < 0) {
                    tabItems[i].setPosition(5);
                }
            }

            // Counts the items that tabOrder will hold: below position 6 and neither id 4 nor id
            // 10.
            int count = 0;
            for (int i = 0; i < tabItems.length; i++) {
                if (6 > tabItems[i].getPosition() && 4 != tabItems[i].getId() && 10 != tabItems[i].getId()) {
                    count++;
                }
            }

            tabOrder = new DeviceItem[count];
            // Slot items go at the index equal to their position and overflow items follow from
            // index 4, which works because id 4 (slot 4) is left out. For example, with slots 0 to
            // 3 filled and two overflow items, count is 6 and the overflow items land at indexes 4
            // and 5.
            int other = 4;

            for (int i = 0; i < tabItems.length; i++) {
                if (6 > tabItems[i].getPosition() && 4 != tabItems[i].getId() && 10 != tabItems[i].getId()) {
                    if (tabItems[i].getPosition() == 5) {
                        tabOrder[other] = tabItems[i];
                        other++;
                    } else {
                        tabOrder[tabItems[i].getPosition()] = tabItems[i];
                    }
                }
            }

        } else {
            // Without tabs, the first five items take slots 0 to 4 in order, the rest go to
            // overflow, and the item at index 7 is set to 6.
            for (int i = 0; i < tab.length; i++) {
                if (i < 5) {
                    tabItems[i].setPosition(i);
                } else {
                    tabItems[i].setPosition(5);
                }
            }
            tabItems[7].setPosition(6);
        }
    }

    /**
     * Mode 4 applies the header layout of defaultTabMode when the fifth tab holds another mode.
     * Mode 5 starts GamePadActivity for result with request code 5 unless suppressed, and
     * onActivityResult handles the return. The orientation then follows the mode, or
     * defaultTabMode for 4.
     */
    private void handleTabForMode(int tabMode, boolean suppress) {
        switch (tabMode) {
        case 4:
            if (defaultTabMode != 4) {
                updateTabLayout(defaultTabMode);
            } else {
                updateTabLayout(tabMode);
            }
            break;
        case 5: // game pad
            if (!suppress) {
                Intent gameIntent = new Intent(this, GamePadActivity.class);
                gameIntent.putExtra("SUBSCRIBE_FLAG", subscribeFlag);
                startActivityForResult(gameIntent, tabMode);
            }
            break;
        default:
            updateTabLayout(tabMode);
            break;
        }

        if (tabMode != 4) {
            setOrientationForMode(tabMode);
        } else {
            setOrientationForMode(defaultTabMode);
        }
    }

    /**
     * Matches the five tabs created in onCreate, rebuildTabs and swapTabsWithMode.
     */
    public static int getTabCount() {
        return 5;
    }

    /**
     * Sets the header for a mode: 3 and 9 hide the colour keys, 4 shows the tab-setting button, 7
     * and 8 hide both headers, 10 shows the OK button, and any other mode shows the colour keys.
     * With browser support, 3, 7, 8 and 9 set the DMP shortcut from dmpAvailable or
     * liveViewAvailable; the default case can only turn it on. Every path ends by refreshing the
     * buttons.
     */
    private void updateTabLayout(int mode) {
        switch (mode) {
        case 3:
        case 9:
            colorKeyHeader.setVisibility(View.GONE);
            tabLayoutHeader.setVisibility(View.VISIBLE);
            if (tvController.isBrowserSupported()) {
                if (dmpAvailable || liveViewAvailable) {
                    dmpShortcutVisible = true;
                } else {
                    dmpShortcutVisible = false;
                }
            }
            settingTabButton.setVisibility(View.GONE);
            settingOkButton.setVisibility(View.GONE);
            break;
        case 4:
            colorKeyHeader.setVisibility(View.GONE);
            tabLayoutHeader.setVisibility(View.VISIBLE);
            settingTabButton.setVisibility(View.VISIBLE);
            settingOkButton.setVisibility(View.GONE);
            dmpShortcutVisible = false;
            break;
        case 7:
        case 8:
            colorKeyHeader.setVisibility(View.GONE);
            tabLayoutHeader.setVisibility(View.GONE);
            if (tvController.isBrowserSupported()) {
                if (dmpAvailable || liveViewAvailable) {
                    dmpShortcutVisible = true;
                } else {
                    dmpShortcutVisible = false;
                }
            }
            settingTabButton.setVisibility(View.GONE);
            settingOkButton.setVisibility(View.GONE);
            break;
        case 10: // tab setting
            colorKeyHeader.setVisibility(View.GONE);
            tabLayoutHeader.setVisibility(View.VISIBLE);
            settingTabButton.setVisibility(View.GONE);
            settingOkButton.setVisibility(View.VISIBLE);
            dmpShortcutVisible = false;
            break;
        default:
            colorKeyHeader.setVisibility(View.VISIBLE);
            tabLayoutHeader.setVisibility(View.VISIBLE);
            if (tvController.isBrowserSupported() && (dmpAvailable || liveViewAvailable)) {
                dmpShortcutVisible = true;
            }
            settingTabButton.setVisibility(View.GONE);
            settingOkButton.setVisibility(View.GONE);
            break;
        }
        updateTabButtons();
    }

    /**
     * Takes the power state from SubscriptionManager, not from the screenState field: connected
     * with power ON gives access state 1, connected otherwise gives 2, and not connected gives 0.
     */
    private void updateScreenState(boolean viewFlag) {
        LibraryState tvState = tvController.getState();
        PowerState screenState = SubscriptionManager.getInstance().getPowerState();
        String tvName = tvController.getFriendlyName();
        if (tvState == LibraryState.CONNECTED) {
            if (screenState == PowerState.ON) {
                setAccessIcon(1, viewFlag, tvName);
            } else {
                setAccessIcon(2, viewFlag, tvName);
            }
        } else {
            setAccessIcon(0, viewFlag, tvName);
        }
    }

    /**
     * Modes 7 and 8 may rotate; every other mode is held in portrait. rebuildTabs applies the same
     * rule directly.
     */
    private void setOrientationForMode(int mode) {
        switch (mode) {
        case 7:
        case 8:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            break;

        default:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        }
    }

    /**
     * Records the mode being left before replacing it, and clears pendingInputMode so an older
     * input request cannot send the screen back later.
     */
    private void pushTabMode(int mode) {
        pushHistory(currentTabMode);
        pendingInputMode = -1;
        currentTabMode = mode;
    }

    /**
     * Stack extends Vector, so index 0 is the oldest entry; dropping it keeps the history at 1000
     * entries.
     */
    private void pushHistory(int mode) {
        tabHistory.add(Integer.valueOf(mode));
        if (tabHistory.size() > 1000) {
            tabHistory.remove(0);
        }
    }

    /**
     * Returns the tabItems index of the first item at the given position; with no match it returns
     * index 5.
     */
    private int findTabIndexByPosition(int position) {
        for (int j = 0; j < tabItems.length; j++) {
            if (position == tabItems[j].getPosition()) {
                return j;
            }
        }
        return 5;
    }

    /**
     * Returns the mode id of the first item at the given position, or 5 when no item has it.
     */
    private int getModeIdForPosition(int position) {
        for (int j = 0; j < tabItems.length; j++) {
            if (position == tabItems[j].getPosition()) {
                return tabItems[j].getId();
            }
        }
        return 5;
    }

    /**
     * Returns -1 when no item has the mode; several callers index tabItems with the result
     * directly, so for them the mode must exist.
     */
    private int findTabIndexByMode(int mode) {
        for (int i = 0; i < tabItems.length; i++) {
            if (mode == tabItems[i].getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only clears the detector's listener; starting and stopping the detector is left to onResume
     * and onPause.
     */
    public final void detachShakeListener() {
        if (shakeDetector != null) {
            shakeDetector.setListener(null);
        }
    }

    @Override
    public final void onLocaleChanged() {
        // A locale change closes this activity.
        finish();
    }

    /**
     * The child sees the new state first. The name and logo are refreshed only when connected,
     * tvOn follows power-key support, and a disconnect also resets the live-view counter and drops
     * all subscriptions before the buttons are redrawn.
     */
    @Override
    public final void onStateChanged(LibraryState state) {
        if (getCurrentActivity() instanceof BaseActivity) {
            ((BaseActivity) getCurrentActivity()).onStateChanged(state);
        }
        updateScreenState(state == LibraryState.CONNECTED);
        if (tvController.isPowerSupported()) {
            tvOn = true;
        } else {
            tvOn = false;
        }
        updateTabButtons();
        if (state == LibraryState.CONNECTED) {
            updateTvRegistration(true, false);
        } else {
            lastLiveValue = -1;
            updateTvRegistration(false, true);
        }
        updateTabButtons();
    }

    @Override
    public final void onError(ErrorCode errCode) {
        if (getCurrentActivity() instanceof BaseActivity) {
            ((BaseActivity) getCurrentActivity()).onError(errCode);
        }

        // After the child is told, a generic popup with region string 30 is shown, whether or not
        // the child handled the error.
        ErrorDialog popupMessage = new ErrorDialog(this);
        popupMessage.setMessage(resourceHelper.getLocationName(this, 30));
        popupMessage.showErrorDialog(ErrorDialog.DEFAULT_TIMEOUT);
    }

    /**
     * Tells that the network has changed (ConnectivityReceiver), as the error popup does.
     */
    final void showPopUp() {
        ErrorDialog popupMessage = new ErrorDialog(this);
        popupMessage.setMessage(resourceHelper.getLocationName(this, 30));
        popupMessage.showErrorDialog(ErrorDialog.DEFAULT_TIMEOUT);
    }

    /**
     * Finds the position of the item with this mode id (-1 if none). Slots 0 to 3 are selected
     * directly, while position 4, overflow and 6 go through rebuildTabs, which makes the mode the
     * fifth tab's content. For example, overflow mode 6 with currentTabMode 1 calls rebuildTabs(6,
     * true). If the mode is already shown, it is recorded again and the child is asked to refresh.
     * Always returns true.
     */
    public final boolean switchToMode(int mode) {
        int position = -1;

        for (DeviceItem item : tabItems) {
            if (mode == item.getId()) {
                position = item.getPosition();
                break;
            }
        }

        boolean suppressState = suppressTabChange;
        // Suppression is saved and restored, not just cleared, so a switch made inside another
        // suppressed change keeps the outer value.
        suppressTabChange = true;

        if (position < 4) {
            if (tabHost.getCurrentTab() != position) {
                // Changing the tab fires onTabChanged while suppressed, so the history push
                // happens once, in pushTabMode below.
                tabHost.setCurrentTab(position);
                pushTabMode(mode);
            } else {
                pushTabMode(mode);
                if (getCurrentActivity() instanceof BaseActivity) {
                    ((BaseActivity) getCurrentActivity()).onRefresh();
                }
            }
        } else {
            if (currentTabMode != mode) {
                rebuildTabs(mode, true);
            } else {
                pushTabMode(mode);
                if (getCurrentActivity() instanceof BaseActivity) {
                    ((BaseActivity) getCurrentActivity()).onRefresh();
                }
            }
        }

        suppressTabChange = suppressState;
        return true;
    }

    @Override
    public final boolean onInputModeChanged(int inputMode, int keyboardType) {

        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onInputModeChanged(inputMode, keyboardType)) {
                return true;
            }
        }

        if (currentTabMode == 8 || currentTabMode == 7 || defaultTabMode == 8 || defaultTabMode == 7) {
            return true;
        }

        switch (inputMode) {
        case 0:
            if (pendingInputMode == 6) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard opened for keyboard mode 6 before leaving that mode;
                // this needs a focused view.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                returnToMode(6);
            } else if (pendingInputMode == 2) {
                returnToMode(2);
            }
            pendingInputMode = -1;
            break;
        case 1:
        case 2:
            // Only the US region sets numericInput: true for input mode 2 with keyboard type 1,
            // false for other combinations.
            if (resourceHelper.isUsRegion()) {
                if (2 == inputMode && 1 == keyboardType) {
                    numericInput = true;
                } else {
                    numericInput = false;
                }
            }
            if (2 == keyboardType) {
                keyboardVisible = true;
                // The current mode is pushed here and again by switchToMode, so history ends with
                // it twice. A later returnToMode(2) pops one copy, switches back (pushing 2), then
                // pops that 2, so one copy stays.
                pushHistory(currentTabMode);
                switchToMode(2);
                pendingInputMode = 2;
            } else {
                switchToMode(6);
                pendingInputMode = 6;
            }
            break;
        case 3:
            // The flag is passed to GamePadActivity as SUBSCRIBE_FLAG and cleared when the game
            // pad returns.
            subscribeFlag = true;
            switchToMode(5);
            break;
        }
        return true;
    }

    @Override
    public final boolean onVolumeChanged(int volume, boolean mute) {
        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onVolumeChanged(volume, mute)) {
                return true;
            }
        }
        return true;
    }

    @Override
    public final boolean onPowerStateChanged(PowerState state) {
        screenState = state;
        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onPowerStateChanged(state)) {
                return true;
            }
        }
        updateScreenState(true);
        return true;
    }

    @Override
    public final boolean onTrackChanged(String uri, int status, String title, String artist) {
        // The track is cached before the child is told, so it is kept even if the child consumes
        // the event; status 2 clears the URI and title while keeping the status.
        trackUri = uri;
        trackStatus = status;
        trackTitle = title;
        if (2 == status) {
            trackUri = null;
            trackTitle = null;
        }

        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onTrackChanged(uri, status, title, artist)) {
                return true;
            }
        }
        return true;
    }

    @Override
    public final boolean onPlaySpeedsChanged(ArrayList trackList) {
        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onPlaySpeedsChanged(trackList)) {
                return true;
            }
        }
        return true;
    }

    @Override
    public final boolean onRcModeChanged(boolean mode) {
        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onRcModeChanged(mode)) {
                return true;
            }
        }

        return true;
    }

    @Override
    public final boolean onTransportStatusChanged(int index) {
        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onTransportStatusChanged(index)) {
                return true;
            }
        }
        return true;
    }

    /**
     * Locks landscape or releases the lock to the sensor; it does not restore the portrait lock
     * that setOrientationForMode uses.
     */
    public final void setLandscapeLock(boolean locked) {
        if (locked) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public final boolean onAppInfoChanged(int liveView) {
        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onAppInfoChanged(liveView)) {
                return true;
            }
        }

        switch (liveView) {
        case 1:
            dmpAvailable = true;
            liveViewAvailable = false;
            if (tvController.isBrowserSupported()) {
                dmpShortcutVisible = true;
            }
            break;
        default:
            dmpAvailable = false;
            dmpShortcutVisible = false;
            break;
        }

        updateTabButtons();
        return true;
    }

    /**
     * Used on the tab-setting screen. If the mode's item is in overflow or at 6, the item at slot
     * currentTab moves to overflow, the mode takes that slot, and tab 4 gets TabSettingActivity
     * content under the id-4 item's label and icon, with the setting item at position 4. Returns
     * false without changes when the mode already sits in slots 0 to 4; otherwise positions are
     * saved.
     */
    public final boolean swapTabsWithMode(int mode, int currentTab) {
        int tab;
        boolean suppressState = suppressTabChange;
        suppressTabChange = true;

        TabHost.TabSpec[] tabSpecs = new TabHost.TabSpec[5];

        tab = findTabIndexByMode(mode);

        if (tabItems[tab].getPosition() >= 5) {
            tab = findTabIndexByPosition(currentTab);
            tabItems[tab].setPosition(5);
            ((VieraRemoteApplication) getApplication()).setUpdateRequired(true);
            // The application's update flag is raised while all tabs are cleared and re-added and
            // lowered afterwards; the fifth tab is selected once all five exist.
            tabHost.setCurrentTab(0);
            tabHost.clearAllTabs();

            for (int i = 0; i < 5; i++) {
                tab = findTabIndexByPosition(i);
                if (i == 4) {
                    int settingTab = findTabIndexByMode(10);
                    tabSpecs[i] = tabHost.newTabSpec(tabItems[settingTab].getId() + "");
                    int otherTab = findTabIndexByMode(4);
                    tabSpecs[i].setIndicator(tabItems[otherTab].getUdn(), tabItems[otherTab].getIcon());
                    tabSpecs[i].setContent(new Intent(this, tabActivityClasses[tabItems[settingTab].getId()]));
                    tabItems[settingTab].setPosition(i);

                } else {
                    if (i != currentTab) {
                        tabSpecs[i] = tabHost.newTabSpec(tabItems[tab].getId() + "");
                        tabSpecs[i].setIndicator(tabItems[tab].getUdn(), tabItems[tab].getIcon());
                        tabSpecs[i].setContent(new Intent(this, tabActivityClasses[tabItems[tab].getId()]));
                        tabItems[tab].setPosition(i);

                    } else {
                        tab = findTabIndexByMode(mode);
                        tabSpecs[i] = tabHost.newTabSpec(tabItems[tab].getId() + "");
                        tabSpecs[i].setIndicator(tabItems[tab].getUdn(), tabItems[tab].getIcon());
                        tabSpecs[i].setContent(new Intent(this, tabActivityClasses[tabItems[tab].getId()]));
                        tabItems[tab].setPosition(i);
                    }
                }
                tabHost.addTab(tabSpecs[i]);
            }

            tabHost.setCurrentTab(4);
            ((VieraRemoteApplication) getApplication()).setUpdateRequired(false);
            tabHost.invalidate();
            // Keeps the tab-setting header (OK button) after the rebuild.
            updateTabLayout(10);

        } else {
            suppressTabChange = suppressState;
            return false;
        }

        saveTabModes();
        suppressTabChange = suppressState;
        return true;
    }

    /**
     * Mode 5 only records the current mode and starts GamePadActivity for result; the tabs stay as
     * they are. Other modes set orientation, recreate tabs 0 to 3 from positions, and give the
     * fifth tab the label of the item at position 4 but the content of the requested mode, which
     * becomes defaultTabMode.
     */
    public final boolean rebuildTabs(int mode, boolean listener) {
        boolean suppressState = suppressTabChange;
        suppressTabChange = true;

        switch (mode) {
        case 5: // game pad
            pushHistory(currentTabMode);
            startActivityForResult(new Intent(this, GamePadActivity.class).putExtra("SUBSCRIBE_FLAG", subscribeFlag), mode);
            suppressTabChange = suppressState;
            return true;
        case 7:
        case 8:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            break;
        default:
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            break;
        }

        ((VieraRemoteApplication) getApplication()).setUpdateRequired(true);
        tabHost.setCurrentTab(0);
        tabHost.clearAllTabs();

        int tab;
        TabHost.TabSpec[] tabSpecs = new TabHost.TabSpec[5];

        for (int i = 0; i < 5; i++) {
            tab = findTabIndexByPosition(i);
            tabSpecs[i] = tabHost.newTabSpec(tabItems[tab].getId() + "");
            tabSpecs[i].setIndicator(tabItems[tab].getUdn(), tabItems[tab].getIcon());
            if (i < 4) {
                tabSpecs[i].setContent(new Intent(this, tabActivityClasses[tabItems[tab].getId()]));
            } else if (i == 4) {
                tab = findTabIndexByMode(mode);
                tabSpecs[i].setContent(new Intent(this, tabActivityClasses[tabItems[tab].getId()]));
            }
            tabHost.addTab(tabSpecs[i]);
        }
        defaultTabMode = mode;
        ((VieraRemoteApplication) getApplication()).setUpdateRequired(false);
        // Selecting the fifth tab fires onTabChanged under suppression with that tab's id; when
        // that id is 4, handleTabForMode then applies the header of defaultTabMode.
        tabHost.setCurrentTab(4);
        tabHost.invalidate();

        if (listener) {
            // The tagged fifth-tab indicator is handled in onClick, which rebuilds with mode 4 so
            // the fifth tab shows its own item again.
            tabHost.getTabWidget().getChildAt(4).setOnClickListener(this);
            tabHost.getTabWidget().getChildAt(4).setTag("TAB_LISTENER_TAG");
        }

        if (defaultTabMode != 4) {
            updateTabLayout(defaultTabMode);
        }

        // Rebuilding to mode 4 plays the button sound and a 30 ms vibration itself, because the
        // suppressed onTabChanged skips that feedback.
        if (defaultTabMode == 4) {
            if (((VieraRemoteApplication) getApplication()).isSoundEnabled()) {
                SoundEffects.playSound(SoundEffects.BUTTON);
            }
            if (((VieraRemoteApplication) getApplication()).isVibrationEnabled()) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30L);
            }
        }

        suppressTabChange = suppressState;
        // Runs after suppression is restored and records the previous mode before the new one
        // becomes current.
        pushTabMode(mode);
        return true;
    }

    /**
     * Returns the field itself, so changes to its items change the positions this class uses.
     */
    public final DeviceItem[] getTabItems() {
        return tabItems;
    }

    /**
     * Mode 5 maps pages 0 to 4 and mode 6 pages 0 to 5 to indicator drawables; any other mode or
     * page leaves imageRes at -1, and the image stays as it was.
     */
    public final void setModeIndicatorImage(int mode, int page) {
        if (pageIndicatorImage != null) {
            int imageRes = -1;
            if (mode == 5) {
                switch (page) {
                case 0:
                    imageRes = R.drawable.keymode_indicator5_1;
                    break;
                case 1:
                    imageRes = R.drawable.keymode_indicator5_2;
                    break;
                case 2:
                    imageRes = R.drawable.keymode_indicator5_3;
                    break;
                case 3:
                    imageRes = R.drawable.keymode_indicator5_4;
                    break;
                case 4:
                    imageRes = R.drawable.keymode_indicator5_5;
                    break;
                }
            } else if (mode == 6) {
                switch (page) {
                case 0:
                    imageRes = R.drawable.keymode_indicator6_1;
                    break;
                case 1:
                    imageRes = R.drawable.keymode_indicator6_2;
                    break;
                case 2:
                    imageRes = R.drawable.keymode_indicator6_3;
                    break;
                case 3:
                    imageRes = R.drawable.keymode_indicator6_4;
                    break;
                case 4:
                    imageRes = R.drawable.keymode_indicator6_5;
                    break;
                case 5:
                    imageRes = R.drawable.keymode_indicator6_6;
                    break;
                }
            }
            if (imageRes > 0) {
                pageIndicatorImage.setImageResource(imageRes);
                pageIndicatorImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds or clears the window's keep-screen-on flag, which holds only while this window is
     * shown.
     */
    public final void setKeepScreenOn(boolean keepOn) {
        if (keepOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public final boolean onSystemUpdate(int state) {

        if (getCurrentActivity() instanceof BaseActivity) {
            if (((BaseActivity) getCurrentActivity()).onSystemUpdate(state)) {
                return true;
            }
        }

        if (tvController.isVgaDmsSupported() || tvController.isMediaDmsSupported() || tvController.isDms720pSupported()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return false;
            }
        }

        DmpBrowseRes browseRes = tvController.getMetadata("LiveView_1");
        if (null != browseRes) {
            ArrayList<MediaItem> itemObjects = DidlParser.parseDidl(browseRes.getResult());
            // The first item's LiveViewUpdateID is an integer counter; an empty result or a missing
            // or non-numeric counter counts as no rise.
            // The block acts only when the counter rises. For example, with lastLiveValue at -1 a
            // value of 3 is taken and stored, and a later 3 is ignored. Disconnect and onPause
            // reset the counter to -1 so the next value is accepted again.
            int liveValue = lastLiveValue;
            try {
                liveValue = Integer.parseInt(((MediaItem) itemObjects.get(0)).getLiveViewUpdateId());
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
            }
            if (lastLiveValue < liveValue) {
                lastLiveValue = liveValue;
                // A DTCP-protected VGA resource shows live view only when a DLNA pull app is
                // installed; an unprotected one always does. With no VGA child the method returns
                // without redrawing the buttons.
                boolean dlnaPull = ((VieraRemoteApplication) (getApplication())).hasDlnaPullApp();
                if (tvController.isDmsSupported()) {
                    ResourceInfo resource = ((MediaItem) itemObjects.get(0)).findVgaChild();
                    if (null != resource) {
                        if (resource.isDtcp()) {
                            if (dlnaPull) {
                                dmpAvailable = false;
                                liveViewAvailable = true;
                                dmpShortcutVisible = true;
                            } else {
                                liveViewAvailable = false;
                                dmpShortcutVisible = false;
                            }
                        } else {
                            dmpAvailable = false;
                            liveViewAvailable = true;
                            dmpShortcutVisible = true;
                        }
                    } else {
                        return false;
                    }
                }

            }
        } else if (!dmpAvailable || !liveViewAvailable) {
            // With no live-view metadata, live view and the shortcut are cleared unless both DMP
            // and live view were already marked available.
            liveViewAvailable = false;
            dmpShortcutVisible = false;
        }

        // Modes 4 and 10 skip the redraw because their header layout turned the shortcut off.
        if (currentTabMode != 4 && currentTabMode != 10) {
            updateTabButtons();
        }
        return false;
    }

    public final DeviceItem[] getTabOrder() {
        return tabOrder;
    }

    public final void setDmpAvailable(boolean dmpAvailable) {
        this.dmpAvailable = dmpAvailable;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent keyEvent) {

        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            switch (keyEvent.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (tabHost.getCurrentTab() == 4) {
                    int mode = popTabHistory();
                    if (mode >= 0) {
                        switchToMode(mode);
                        mode = popTabHistory();
                        return true;
                    }
                }
                return true;
            default:
                break;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    public final int getHeaderHeight() {
        // Returns 0 until the header view has been found in onCreate.
        return tabLayoutHeader == null ? 0 : tabLayoutHeader.getHeight();
    }

    public final void setInRemoteMode(boolean inRemote) {
        inRemoteMode = inRemote;
    }

    /**
     * Sets defaultTabMode to 4, then steps back one history entry; the second pop removes the
     * entry that switchToMode pushes. When the mode is in overflow it switches and returns false.
     * When it has a slot, it returns true only if the history had an entry; with an empty history
     * nothing happens.
     */
    public final boolean returnToMode(int mode) {
        int pos = findTabIndexByMode(mode);
        defaultTabMode = 4;

        if (tabItems[pos].getPosition() == 5) {
            int previousMode = popTabHistory();
            switchToMode(previousMode);
            popTabHistory();
        } else {
            int previousMode = popTabHistory();
            if (previousMode >= 0) {
                switchToMode(previousMode);
                popTabHistory();
                return true;
            }
        }
        return false;
    }

    /**
     * Stays disabled until the tab-setting OK button enables it again.
     */
    public final void disableTabWidget() {
        tabHost.getTabWidget().setEnabled(false);
    }

    /**
     * Text received through ACTION_SEND in onCreate, held until clearSharedText.
     */
    public final String getSharedText() {
        return sharedText;
    }

    public final void clearSharedText() {
        sharedText = null;
    }

    /**
     * Set by the DMP shortcut before switching to mode 3, so the browser child can check it and
     * then call clearDmpRequest.
     */
    public final boolean isDmpRequested() {
        return dmpRequested;
    }

    public final void clearDmpRequest() {
        dmpRequested = false;
    }

    public final void clearInputAllowed() {
        keyboardVisible = false;
    }

    public final boolean isInputAllowed() {
        return keyboardVisible;
    }

    /**
     * With this cleared, an input mode of 0 no longer switches back from keyboard or remote mode.
     */
    public final void resetPendingInputMode() {
        pendingInputMode = -1;
    }

    public final void hideTabWidget() {
        tabHost.getTabWidget().setVisibility(View.GONE);
    }

    public final void showTabWidget() {
        tabHost.getTabWidget().setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int mode = 4;

        switch (requestCode) {
        case 5:
            mode = popTabHistory();
            if (mode < 0 || mode == 5) {
                mode = 4;
            }
            subscribeFlag = false;
            switchToMode(mode);
            mode = popTabHistory();
            break;
        case FINISH_ACTIVITY:
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
            break;
        }

        newAppDialogShown = true;
        getIntent().putExtra("SHOW_NEW_APP_DIALOG", true);
    }

    @Override
    public void onClick(View v) {
        // Only the fifth-tab indicator carries a tag, set in rebuildTabs, so tagged views go back
        // to mode 4 and all other views are dispatched by id.
        String listenerTag = (String) v.getTag();
        if (null != listenerTag) {
            if (listenerTag == "TAB_LISTENER_TAG") {
                defaultTabMode = 4;
                rebuildTabs(4, false);
            }
        } else {
            switch (v.getId()) {
            case R.id.btn_power:
                tvController.sendRemoteKey("NRC_POWER-ONOFF");
                break;
            case R.id.btn_power_shake:
                // The shake power button stops controller callbacks; outside tablet mode it also
                // sends the power key and disconnects, and then this activity finishes.
                tvController.removeListener(this);
                if (!((VieraRemoteApplication) getApplication()).isTabletMode()) {
                    tvController.sendRemoteKey("NRC_POWER-ONOFF");
                    tvController.disconnect();
                }
                finish();
                break;
            case R.id.btn_dmp_shortcut:
                // DMP availability wins over live view: it sets dmpRequested and opens browser
                // mode 3, while live view sets a one-time flag read by consumeDmpPressed and opens
                // mode 7.
                if (dmpAvailable) {
                    dmpRequested = true;
                    switchToMode(3);
                    if (getCurrentActivity() instanceof BaseActivity) {
                        ((BaseActivity) getCurrentActivity()).onUpdate();
                    }
                } else if (liveViewAvailable) {
                    dmpShortcutPressed = true;
                    switchToMode(7);
                }

                break;
            case R.id.btn_tab_setting:
                rebuildTabs(10, false);
                updateTabLayout(10);
                break;
            case R.id.btn_setting_ok:
                // Leaving tab setting rebuilds to mode 4, enables the tab widget again and clears
                // the history, so Back cannot return to the setting screen.
                rebuildTabs(4, false);
                updateTabLayout(4);
                tabHost.getTabWidget().setEnabled(true);
                tabHistory.clear();
                break;
            case R.id.btn_b:
                // The four colour buttons send the region's colour keys 0 to 3 from RegionConfig.
                tvController.sendRemoteKey(resourceHelper.getColorKey(0));
                break;
            case R.id.btn_r:
                tvController.sendRemoteKey(resourceHelper.getColorKey(1));
                break;
            case R.id.btn_g:
                tvController.sendRemoteKey(resourceHelper.getColorKey(2));
                break;
            case R.id.btn_y:
                tvController.sendRemoteKey(resourceHelper.getColorKey(3));
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTabBarVisibility();
        Activity activity = getCurrentActivity();
        if (activity != null) {
            activity.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvController = TvController.getInstance();
        resourceHelper = RegionConfig.getInstance();
        ipAddress = DLNAConnect.VRGETIPADDRESS();
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        trackUri = null;
        trackTitle = null;
        trackStatus = -1;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A restored instance reloads the region from saved device info, since the layout and
        // strings chosen below depend on it.
        if (null != savedInstanceState) {
            boolean pause = savedInstanceState.getBoolean(pauseFlagKey);
            if (pause) {
                DeviceInfo info = ((VieraRemoteApplication) getApplication()).loadDeviceInfo();
                if (null != info) {
                    resourceHelper.setRegion(info.getKeyTypes());
                }
            }
        }

        setContentView(resourceHelper.getLayoutId(0));

        tabHost = getTabHost();
        tabHistory = new Stack();
        initTabItems(RegionConfig.tabModes);

        // A restore outside tablet mode takes positions from preferences; otherwise they are
        // worked out from capabilities, and a fresh start then overlays stored positions unless
        // OTHER_VIERA is set.
        if (null != savedInstanceState) {
            boolean pause = savedInstanceState.getBoolean(pauseFlagKey);
            if (pause && !((VieraRemoteApplication) getApplication()).isTabletMode()) {
                loadTabModes();
                buildTabModes();
            } else {
                assignTabPositions(RegionConfig.tabModes);
            }
        } else {
            assignTabPositions(RegionConfig.tabModes);
            if (!getIntent().getBooleanExtra("OTHER_VIERA", false)) {
                loadTabModes();
            }
        }

        // Positions are written right away, so a later restore in this session finds them.
        saveTabModes();

        int tab;
        TabHost.TabSpec[] tabSpecs = new TabHost.TabSpec[5];

        for (int i = 0; i < 5; i++) {
            tab = findTabIndexByPosition(i);

            // Each tab's id string is its mode id, which onTabChanged parses back; if no item
            // holds position i, the item at index 5 is used.
            tabSpecs[i] = tabHost.newTabSpec(tabItems[tab].getId() + "");
            tabSpecs[i].setIndicator(tabItems[tab].getUdn(), tabItems[tab].getIcon());
            tabSpecs[i].setContent(new Intent(this, tabActivityClasses[tabItems[tab].getId()]));
            tabHost.addTab(tabSpecs[i]);
        }

        FrameLayout header = (FrameLayout) findViewById(R.id.tab_layout_header);

        colorKeyHeader = findViewById(R.id.color_key_header);
        tabLayoutHeader = findViewById(R.id.tab_layout_header);
        settingTabButton = (ImageButton) header.findViewById(R.id.btn_tab_setting);
        settingTabButton.setOnClickListener(this);

        settingOkButton = (ImageButton) header.findViewById(R.id.btn_setting_ok);
        settingOkButton.setOnClickListener(this);

        powerButton = (ImageButton) findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);

        dmpShortcutButton = (ImageButton) findViewById(R.id.btn_dmp_shortcut);
        dmpShortcutButton.setOnClickListener(this);
        dmpShortcutVisible = false;
        tabHost.setOnTabChangedListener(this);

        powerButton = (ImageButton) findViewById(R.id.btn_power);
        powerButton.setOnClickListener(this);

        if (tvController.isPowerSupported()) {
            tvOn = true;
        } else {
            tvOn = false;
        }

        // A text share needs the extras bundle; with a saved device it opens browser mode 3 when
        // supported, otherwise it opens device selection and this activity finishes.
        if (Intent.ACTION_SEND.equals(getIntent().getAction())
                && (null != getIntent().getExtras().getCharSequence(Intent.EXTRA_TEXT))) {
            sharedText = getIntent().getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();
            DeviceInfo info = ((VieraRemoteApplication) getApplication()).loadDeviceInfo();
            if (null != info) {
                if (tvController.isBrowserSupported()) {
                    switchToMode(3);
                }
            } else {
                Intent deviceSelectIntent = new Intent(this, DeviceSelectActivity.class);
                deviceSelectIntent.putExtra("SHOW_NEW_APP_DIALOG", true);
                startActivity(deviceSelectIntent);
                this.finish();
            }
        }

        // The starting mode and first history entry come from the selected tab's item.
        currentTabMode = getModeIdForPosition(tabHost.getCurrentTab());
        updateTabLayout(currentTabMode);
        pushHistory(currentTabMode);

        ImageButton imageButton = (ImageButton) findViewById(R.id.btn_b);
        imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.btn_r);
        imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.btn_g);
        imageButton.setOnClickListener(this);
        imageButton = (ImageButton) findViewById(R.id.btn_y);
        imageButton.setOnClickListener(this);

        vieraImage = (ImageView) findViewById(R.id.image_viera);
        vieraNameText = (TextView) findViewById(R.id.text_viera_name);
        accessInfoIcon = (ImageView) findViewById(R.id.image_common_access_info);
        accessNoAccessIcon = (ImageView) findViewById(R.id.image_common_access_info_no_access);
        tvOnIcon = (ImageView) findViewById(R.id.image_common_access_info_tvon);

        // With no TV name the screen starts in the no-access state showing the logo; with a name
        // it starts as connected with the screen on.
        String tvName = tvController.getFriendlyName();
        if (null == tvName) {
            setAccessIcon(0, true, null);
        } else {
            setAccessIcon(1, true, tvName);
        }

        // With browser support, a browser already running on the TV marks DMP available and shows
        // the shortcut.
        if (tvController.isBrowserSupported()) {
            if (tvController.isRunningBrowser()) {
                dmpAvailable = true;
                dmpShortcutVisible = true;
            } else {
                dmpAvailable = false;
                dmpShortcutVisible = false;
            }
        }

        exitAppLayout = (LinearLayout) findViewById(R.id.exit_app);
        exitAppLayout.setOnTouchListener(this);

        // The detector is created here and started and stopped by onResume and onPause; the
        // listener can be detached and attached again.
        shakeDetector = new ShakeDetector(this);
        attachShakeListener();

        updateTabButtons();
        pageIndicatorImage = (ImageView) findViewById(R.id.image_page_indicator);
        ((VieraRemoteApplication) getApplication()).getMonitor().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(connectivityReceiver);
        ((VieraRemoteApplication) getApplication()).getMonitor().removeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (updateDialog != null) {
            updateDialog.dismiss();
        }
        updateTvRegistration(false, true);
        tvController.removeListener(this);
        if (shakeDetector != null) {
            shakeDetector.stop();
        }
        tvController.setSearchSleep(true);
        lastLiveValue = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (getApplication() instanceof VieraRemoteApplication) {
            VieraRemoteApplication application = (VieraRemoteApplication) getApplication();

            if (application.isTabletMode() && !newAppDialogShown) {
                if (application.isSearching()) {
                    return;
                }
                application.setTabletMode(false);
                finish();
                startActivity(new Intent(this, LogoActivity.class));
            }
        }
        newAppDialogShown = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In tablet mode, this activity does not listen to the controller and leaves the background
        // search asleep.
        updateTvRegistration(true, false);
        if (getApplication() instanceof VieraRemoteApplication) {
            if (((VieraRemoteApplication) getApplication()).isTabletMode()) {
                tvController.removeListener(this);
                tvController.setSearchSleep(true);
            } else {
                tvController.addListener(this);
                tvController.setSearchSleep(false);
            }
        }
        if (shakeDetector != null) {
            shakeDetector.start();
        }
        updateTabBarVisibility();
        // Applies the header, orientation and game-pad rule for the current mode again, without
        // suppression.
        handleTabForMode(currentTabMode, false);
        updateScreenState(false);

        // The extra skips the dialog for one resume only, because it is set back to false right
        // after.
        boolean skip = getIntent().getBooleanExtra("SHOW_NEW_APP_DIALOG", false);
        if (MediaUtils.isRemoteSupported(this) && !skip) {
            updateDialog = new NewAppDialog(this);
            updateDialog.show();
        }
        getIntent().putExtra("SHOW_NEW_APP_DIALOG", false);
        // While the application is searching, this activity finishes as soon as it resumes.
        if ((getApplication() instanceof VieraRemoteApplication) && ((VieraRemoteApplication) getApplication()).isSearching()) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Any saved state marks a restore, so onCreate takes the restore path.
        outState.putBoolean(pauseFlagKey, true);
    }

    @Override
    public void onTabChanged(String tabId) {
        int mode = Integer.parseInt(tabId);
        if (!suppressTabChange) {
            if (((VieraRemoteApplication) getApplication()).isSoundEnabled()) {
                SoundEffects.playSound(SoundEffects.BUTTON);
            }
            if (((VieraRemoteApplication) getApplication()).isVibrationEnabled()) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(30L);
            }
            pushTabMode(mode);
        }

        handleTabForMode(mode, suppressTabChange);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        exitAppLayout.setVisibility(View.GONE);
        return false;
    }

    /**
     * Opens device selection as a single-top activity with the new-app dialog skipped; its result
     * only marks the dialog as shown. openEula below uses the same request code.
     */
    public final void openDeviceSelect() {
        Intent deviceSelectIntent = new Intent(this, DeviceSelectActivity.class);
        deviceSelectIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        deviceSelectIntent.putExtra("SHOW_NEW_APP_DIALOG", true);
        startActivityForResult(deviceSelectIntent, ACTIVITY_RETURN_BUTTON);
    }

    public final void openEula() {
        Intent eulaIntent = new Intent(this, EulaActivity.class);
        eulaIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(eulaIntent, ACTIVITY_RETURN_BUTTON);
    }

    public final boolean isDmpAvailable() {
        return dmpAvailable;
    }

    /**
     * Reads and clears the live-view shortcut flag, so each press is seen once.
     */
    public final boolean consumeDmpPressed() {
        boolean oldDmpShortcutPressed = dmpShortcutPressed;
        dmpShortcutPressed = false;
        return oldDmpShortcutPressed;
    }

    public final int getLastLiveValue() {
        return lastLiveValue;
    }

    @Override
    public final void onShake() {
        LibraryState tvState = tvController.getState();
        PowerState screenState = SubscriptionManager.getInstance().getPowerState();
        if ((tvState == LibraryState.CONNECTED && screenState == PowerState.ON)
                || ((VieraRemoteApplication) getApplication()).isTabletMode()) {
            if (tabHost.getTabWidget().getVisibility() == View.VISIBLE) {
                if (exitAppLayout.getVisibility() != View.VISIBLE) {
                    if (((VieraRemoteApplication) getApplication()).isSoundEnabled()) {
                        SoundEffects.playSound(SoundEffects.SHAKE);
                    }
                    exitAppLayout.setVisibility(View.VISIBLE);
                    ImageButton btnPowerShake = (ImageButton) findViewById(R.id.btn_power_shake);
                    btnPowerShake.setOnClickListener(this);
                }
            }
        }
    }

    public final boolean isNumericInput() {
        return numericInput;
    }

    public final boolean isInRemoteMode() {
        return inRemoteMode;
    }

    public final PowerState getScreenState() {
        return screenState;
    }

    public final void hidePageIndicator() {
        if (pageIndicatorImage != null) {
            pageIndicatorImage.setVisibility(View.GONE);
        }
    }

    /**
     * Listener calls are null-guarded because the detector is created only in onCreate.
     */
    public final void attachShakeListener() {
        if (shakeDetector != null) {
            shakeDetector.setListener(this);
        }
    }
}
