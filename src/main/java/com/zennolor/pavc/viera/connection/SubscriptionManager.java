/*
 * A singleton that keeps the active event subscriptions and turns incoming event messages into
 * listener callbacks. notifyEvent and finalizeEvent post tasks to the handler. Those tasks match
 * subscriptions by notify path and then either call processEventMessage or re-issue the native
 * subscribe. processEventMessage routes "nrc" events into input, rc-mode, power and app-id state.
 * Volume, transport and "dms" messages go to parsers and then to the transport or system-update
 * listeners. Listener registration and subscribe/stop calls must run on the main thread.
 */
package com.zennolor.pavc.viera.connection;

import android.os.Handler;
import android.os.Looper;

import com.zennolor.pavc.viera.common.DlnaXmlParser;
import com.zennolor.pavc.viera.common.TransportInfo;
import com.zennolor.pavc.viera.common.VolumeInfo;
import com.zennolor.pavc.viera.jni.DLNAConnect;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public final class SubscriptionManager {
    /**
     * These are substrings searched for in X_InputMode.
     */
    static String rcModeTag = "rc-mode";
    static String stringModeTag = "string-mode";
    static String oneStringModeTag = "onestring-mode";
    static String gamepadModeTag = "gamepad-mode";
    private static SubscriptionManager instance = new SubscriptionManager();
    /**
     * Input listeners hear onRcModeChanged only when this value flips.
     */
    boolean rcModeActive = false;
    /**
     * Set to 0 when no tag matches, 1 for string-mode, 2 for onestring-mode and 3 for
     * gamepad-mode.
     */
    int inputMode = 0;
    /**
     * These hold the values last delivered to input listeners, which notifyInputModeChanged
     * compares against to suppress repeats.
     */
    private int lastInputMode = 0;
    String keyboardType = "default";
    private String lastKeyboardType = "default";
    private PowerState powerState = PowerState.ON;
    /**
     * Set to 0 when no app id applies, 1 for resource id 1063 and 99 for any other numeric id.
     */
    int appId = 0;
    /**
     * Stays true until the first onInputModeChanged delivery, forcing that delivery even when
     * nothing changed.
     */
    private boolean inputModePending = true;
    /**
     * Every iteration here uses a toArray snapshot rather than a live iterator.
     */
    List subscriptions = Collections.synchronizedList(new LinkedList());
    List inputListeners = new LinkedList();
    private List transportListeners = new LinkedList();
    private List systemUpdateListeners = new LinkedList();
    /**
     * new Handler() binds to the Looper of the thread that initializes this class, because the
     * singleton is created eagerly. Posted event tasks run on that thread, and construction fails
     * if it has no Looper.
     */
    private Handler handler = new Handler();

    private SubscriptionManager() {
        this.powerState = PowerState.ON;
    }

    // Dispatches an event message to the handler matching the subscription's notify path.
    final void processEventMessage(Subscription subscription, String message) {
        // Routing is by exact path string; any path other than nrc, dmr_volume,
        // dmr_transport_state and dms is ignored.
        String path = subscription.getPath();
        if (path.equals("nrc")) {
            HashMap<String, String> prop = DlnaXmlParser.parseProperties(message);
            String keyboardType = prop.get("X_KeyboardType");
            // A keyboard type is stored here but delivered only when an X_InputMode value arrives,
            // in this event or a later one.
            if (keyboardType != null) {
                this.keyboardType = keyboardType;
            }
            String inputMode = prop.get("X_InputMode");
            if (inputMode != null) {
                boolean isRcModeActive = inputMode.contains(rcModeTag);
                if (this.rcModeActive != isRcModeActive) {
                    this.rcModeActive = isRcModeActive;
                    for (InputListener listener : (List<InputListener>) this.inputListeners) {
                        listener.onRcModeChanged(this.rcModeActive);
                    }
                }
                // Gamepad is tested first, and one-string before string, because "onestring-mode"
                // contains "string-mode". So "onestring-mode" gives 2, and "string-mode" alone
                // gives 1.
                if (inputMode.contains(gamepadModeTag)) {
                    this.inputMode = 3;
                } else if (inputMode.contains(oneStringModeTag)) {
                    this.inputMode = 2;
                } else if (inputMode.contains(stringModeTag)) {
                    this.inputMode = 1;
                } else {
                    this.inputMode = 0;
                }
                // This runs on every X_InputMode value and decides by itself whether anything
                // changed.
                notifyInputModeChanged();
            }
            String screenState = prop.get("X_ScreenState");
            if (screenState != null) {
                handleScreenState(screenState);
            }
            String appInfo = prop.get("X_AppInfo");
            if (appInfo != null) {
                if (appInfo.contains("vc_app") && appInfo.contains("resource_id")) {
                    // Takes the third ':'-separated field and the text after its '='; e.g.
                    // "a:b:resource_id=1063" gives "1063", and "a:b:resource_id=" or fewer fields
                    // give "".
                    String[] fields = appInfo.split(":");
                    String appIdString = fields.length > 2 ? fields[2].split("=", -1)[1] : "";
                    if (!appIdString.equals("")) {
                        // A non-numeric id makes parseInt throw NumberFormatException out of this
                        // method.
                        this.appId = Integer.parseInt(appIdString);
                        // Only 1063 maps to 1: resource_id=1063 gives 1, and resource_id=42 gives
                        // 99.
                        switch (this.appId) {
                            case 1063:
                                this.appId = 1;
                                break;
                            default:
                                this.appId = 99;
                                break;
                        }
                    } else {
                        this.appId = 0;
                    }
                } else {
                    this.appId = 0;
                }
                // Sent for every X_AppInfo, even when appId is unchanged.
                notifyAppInfoChanged();
            }
        } else if (path.equals("dmr_volume")) {
            handleDmrLastVolume(message);
        } else if (path.equals("dmr_transport_state")) {
            handleDmrTransportState(message);
        } else if (path.equals("dms")) {
            handleDmsUpdate(message);
        }
    }

    public static SubscriptionManager getInstance() {
        return instance;
    }

    /**
     * onTransportStatusChanged fires only for a status other than -1, onTrackChanged always fires
     * and may carry -1, and onPlaySpeedsChanged fires only when a list was parsed.
     */
    private void handleDmrTransportState(String eventSubPath) {
        TransportInfo transportInfo = DlnaXmlParser.parseTransportInfo(eventSubPath);
        // A null parse result sends nothing.
        if (transportInfo != null) {
            int status = transportInfo.getTransportStatus();
            if (status != -1) {
                for (TransportListener listener : (List<TransportListener>) this.transportListeners) {
                    listener.onTransportStatusChanged(status);
                }
            }
            for (TransportListener listener : (List<TransportListener>) this.transportListeners) {
                listener.onTrackChanged(transportInfo.getTrackUri(), transportInfo.getTransportStatus(), transportInfo.getTitle(), transportInfo.getMimeType());
            }
            if (transportInfo.getPlaySpeeds() != null) {
                for (TransportListener listener : (List<TransportListener>) this.transportListeners) {
                    listener.onPlaySpeedsChanged(transportInfo.getPlaySpeeds());
                }
            }
        }
    }

    final void handleDmrLastVolume(String eventSubPath) {
        VolumeInfo volumeInfo = DlnaXmlParser.parseVolumeInfo(eventSubPath);
        // Each transport listener gets volume and mute together.
        if (volumeInfo != null) {
            for (TransportListener listener : (List<TransportListener>) this.transportListeners) {
                listener.onVolumeChanged(volumeInfo.getVolume(), volumeInfo.getMute());
            }
        }
    }

    /**
     * Maps keyboardType to 0 for default, 1 for qwerty, 2 for numeric and 0 for anything else.
     * Listeners are notified only when mode or keyboard type differ from the last delivery, or
     * when the first delivery is pending.
     */
    final void notifyInputModeChanged() {
        int keyboardTypeInt;
        if (this.keyboardType.equals("default")) {
            keyboardTypeInt = 0;
        } else if (this.keyboardType.equals("qwerty")) {
            keyboardTypeInt = 1;
        } else if (this.keyboardType.equals("numeric")) {
            keyboardTypeInt = 2;
        } else {
            keyboardTypeInt = 0;
        }
        if (((this.lastInputMode != this.inputMode) || !this.lastKeyboardType.equals(this.keyboardType)) || this.inputModePending) {
            for (InputListener listener : (List<InputListener>) this.inputListeners) {
                listener.onInputModeChanged(this.inputMode, keyboardTypeInt);
                // The last values and the pending flag change only inside the loop. With no
                // listener registered, nothing is recorded, and the next call notifies again.
                this.inputModePending = false;
                this.lastInputMode = this.inputMode;
                this.lastKeyboardType = this.keyboardType;
            }
        }
    }

    final void handleDmsUpdate(String eventXml) {
        // SystemUpdateID is parsed once per listener, so a non-numeric value throws
        // NumberFormatException at the first listener.
        String value = (String) DlnaXmlParser.parsePropertySet(eventXml).get("SystemUpdateID");
        if (value != null) {
            for (SystemUpdateListener listener : (List<SystemUpdateListener>) this.systemUpdateListeners) {
                listener.onSystemUpdate(Integer.parseInt(value));
            }
        }
    }

    public final void removeSystemUpdateListener(SystemUpdateListener listener) {
        checkMainThread();
        if (listener != null) {
            this.systemUpdateListeners.remove(listener);
        }
    }

    public final void addSystemUpdateListener(SystemUpdateListener listener) {
        checkMainThread();
        // Null and already-registered listeners are ignored; removal of an absent listener does
        // nothing.
        if (listener != null && !this.systemUpdateListeners.contains(listener)) {
            this.systemUpdateListeners.add(listener);
        }
    }

    final void notifyAppInfoChanged() {
        for (InputListener listener : (List<InputListener>) this.inputListeners) {
            listener.onAppInfoChanged(this.appId);
        }
    }

    /**
     * Only the exact strings "on" and "off" are accepted; anything else returns without touching
     * state or listeners. Accepted values notify every time, even when unchanged.
     */
    final void handleScreenState(String screenState) {
        PowerState state;
        if (screenState.equals("on")) {
            state = PowerState.ON;
        } else if (screenState.equals("off")) {
            state = PowerState.OFF;
        } else {
            return;
        }
        this.powerState = state;
        for (InputListener listener : (List<InputListener>) this.inputListeners) {
            listener.onPowerStateChanged(state);
        }
    }

    public final void removeInputListener(InputListener listener) {
        checkMainThread();
        if (listener != null) {
            this.inputListeners.remove(listener);
        }
    }

    public final void addInputListener(InputListener listener) {
        checkMainThread();
        if (listener != null && !this.inputListeners.contains(listener)) {
            this.inputListeners.add(listener);
        }
    }

    public final void removeTransportListener(TransportListener listener) {
        checkMainThread();
        if (listener != null) {
            this.transportListeners.remove(listener);
        }
    }

    public final void addTransportListener(TransportListener listener) {
        checkMainThread();
        if (listener != null && !this.transportListeners.contains(listener)) {
            this.transportListeners.add(listener);
        }
    }

    /**
     * The re-subscribe runs later on the handler's thread, not in the caller's.
     */
    public final void finalizeEvent(String notifyPath, int result) {
        this.handler.post(new FinalizeEventTask(this, notifyPath));
    }

    /**
     * Processing is deferred to the handler's thread, where the path is matched against the
     * subscriptions as they stand then.
     */
    public final void notifyEvent(String notifyPath, int eventKey, String eventSubPath) {
        this.handler.post(new NotifyEventTask(this, notifyPath, eventKey, eventSubPath));
    }

    /**
     * Stops only the first subscription with this path: it calls the native stop, removes the
     * subscription and returns true. It returns false when nothing matches.
     */
    public final boolean stopSubscribe(String path) {
        boolean stopped;
        checkMainThread();
        Subscription[] tmp = (Subscription[]) this.subscriptions.toArray(new Subscription[this.subscriptions.size()]);
        int length = tmp.length;
        int i = 0;
        while (true) {
            if (i >= length) {
                stopped = false;
                break;
            }
            Subscription s = tmp[i];
            if (s.getPath().equals(path)) {
                DLNAConnect.VRSTOPSUBSCRIBE(path);
                this.subscriptions.remove(s);
                stopped = true;
                break;
            }
            i++;
        }
        return stopped;
    }

    /**
     * Each existing subscription on the path is stopped before the new one is added and started,
     * so the path ends with one entry. The method always returns true.
     */
    public final boolean startSubscribe(String notifyPath, String eventSubPath) {
        checkMainThread();
        Subscription[] tmp = (Subscription[]) this.subscriptions.toArray(new Subscription[this.subscriptions.size()]);
        for (Subscription s : tmp) {
            if (s.getPath().equals(notifyPath)) {
                stopSubscribe(notifyPath);
            }
        }
        this.subscriptions.add(new Subscription(notifyPath, eventSubPath));
        DLNAConnect.VRSTARTSUBSCRIBE(notifyPath, eventSubPath);
        return true;
    }

    private static void checkMainThread() {
        // Compares the current thread with the main Looper's thread; any other thread gets a
        // ThreadViolationException.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            throw new ThreadViolationException("Only the original thread that created can call this method.");
        }
    }

    public final PowerState getPowerState() {
        return this.powerState;
    }

    /**
     * Resets the state to ON without notifying input listeners.
     */
    public final void setPowerOn() {
        this.powerState = PowerState.ON;
    }
}
