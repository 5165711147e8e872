/*
 * Wraps a native DLNA control library, reached through DLNAConnect's static calls, in one app-wide
 * controller that tracks a single selected TV and a connection state. create replaces the shared
 * instance, and its constructor ends and restarts the native library; later callers reach it
 * through getInstance. connect starts a DeviceSelectTask whose result handler reports back through
 * onSelectCompleted. Every state change made through setState is posted on the Handler; setState
 * also reconnects on DISCONNECTED while a device is known, and starts background search on
 * CONNECTED. The send paths for keys, cursor events, gamepad input and browser URLs retry once
 * after re-reading the device description, and adopt the new description when its URL base
 * differs; posted errors also open a pause during which the key, cursor, gamepad and
 * connection-check calls return early.
 */
package com.zennolor.pavc.viera.connection;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.zennolor.pavc.viera.common.DeviceDescriptionParser;
import com.zennolor.pavc.viera.common.DeviceEntry;
import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.IpAddressUtil;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.jni.BackgroundSearchEvent;
import com.zennolor.pavc.viera.jni.DLNAConnect;
import com.zennolor.pavc.viera.jni.DmcMediaInfoRes;
import com.zennolor.pavc.viera.jni.DmcPositionInfoRes;
import com.zennolor.pavc.viera.jni.DmcProtocolInfoRes;
import com.zennolor.pavc.viera.jni.DmcTransportInfoRes;
import com.zennolor.pavc.viera.jni.DmpBrowseRes;
import com.zennolor.pavc.viera.jni.SsdpMessageType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;

public class TvController
{
    /**
     * Shared instance, replaced on each create. getInstance returns whatever was created last, or
     * null if create was never called, because the assert only runs when assertions are enabled.
     */
    private static TvController tvController = null;
    /**
     * Current connection state. setState is the notifying path; the constructor, disconnect,
     * restartLibrary, initLibrary and release write the field directly, so those writes post
     * nothing and never trigger a reconnect.
     */
    LibraryState state = LibraryState.DISCONNECTED;
    /**
     * Description of the selected TV; null means no TV. Nearly every command checks it first and
     * returns failure or a default. The retry paths replace it when a freshly read description has
     * a different vendor URL base.
     */
    DeviceInfo device = null;
    /**
     * Length in milliseconds of the pause that postError opens. It is static, so every instance
     * shares it.
     */
    private static long timeoutMs = 1000L;
    String lastUdn = null;
    Context context;
    private Handler handler;
    /**
     * Background search manager. initLibrary or setSearchSleep creates it, release disposes and
     * clears it, and setState starts a search on it after reaching CONNECTED.
     */
    BackgroundSearchManager session;
    /**
     * The connect task in flight, if any. connectTv cancels an earlier one before starting
     * another, and onSelectCompleted clears the field when a task finishes.
     */
    DeviceSelectTask connectTask;
    /**
     * Listeners registered through addListener, which keeps out null entries and entries already
     * present by equals.
     */
    LinkedList<StateListener> listeners = new LinkedList<StateListener>();
    /**
     * Set by startServer and cleared by stopServer; release stops the server only while this is
     * true.
     */
    private boolean serverRunning = false;
    /**
     * Set by startDmc and cleared by stopDmc; release reads it to decide whether to stop the
     * controller.
     */
    private boolean dmcRunning = false;
    /**
     * Set by initDmp and cleared by endDmp; release ends the player only while this is true.
     */
    private boolean dmpRunning = false;
    /**
     * Deadline in elapsedRealtime milliseconds, set by postError. Until it passes, sendRemoteKey,
     * sendCursorCommand and sendGamePadItem return 0 and checkConnection returns -1, all without
     * touching the state.
     */
    private long nextAllowedTime = 0L;
    /**
     * getMediaState cuts the text between these two tags out of the current URI metadata to get
     * the title.
     */
    private static String titleOpenTag = "<dc:title>";
    private static String titleCloseTag = "</dc:title>";

    /**
     * Must run on a thread with a Looper, because the no-argument Handler binds to the current
     * thread's looper, and every posted notification later runs there.
     */
    private TvController(Context context)
    {
        this.context = context;
        handler = new Handler();
        state = LibraryState.DISCONNECTED;
        // No session exists and every running flag is still false, so release here only sets the
        // state and ends the native library before initLibrary starts it again. While device is
        // null, any postError raised during init posts nothing.
        release();
        // The return code is dropped; the only trace of a failed start is what initLibrary itself
        // posts.
        initLibrary(context);
    }

    /**
     * Passes 49152, the first port of the IANA dynamic range, which is the same value every other
     * port lookup in this class uses. Callers treat -1 as no port.
     */
    public static int getFreePort()
    {
        return DLNAConnect.VRGETPORT(49152);
    }

    /**
     * The "handle" is the vendor URL base, which getDeviceData fills in.
     * extractHost later takes the host from it, so it must stay a URL.
     */
    private String getTvHandle()
    {
        String handle = null;

        // With no device the handle stays null. Every caller treats a null handle as having no TV.
        if (device != null)
        {
            handle = device.getVendorUrlBase();
        }
        return handle;
    }

    /**
     * Takes the field after the first colon of the app info text as the port. For example,
     * "x:8080" gives 8080. A null text gives -1, which openPortAndConnect and isRunningBrowser
     * read as the app not running.
     */
    private int getAppPort()
    {
        int port = -1;

        String portText = DLNAConnect.VRXGETAPPINFO(getTvHandle());

        if (portText != null)
        {
            port = Integer.parseInt(portText.split(":", 0)[1]);
        }

        return port;
    }

    public static TvController getInstance()
    {
        assert (tvController != null);
        return tvController;
    }

    /**
     * Builds a new instance on each call, and the previous instance is not released here. Its
     * constructor still ends the shared native library before starting it again.
     */
    public static TvController create(Context context)
    {
        tvController = new TvController(context);
        return tvController;
    }

    /**
     * A leading "uuid:" is dropped before the native lookup, so "uuid:abc" and "abc" query the
     * same thing. A null udn is not checked here.
     */
    public static String getServiceListEventSubUrl(String udn, String serviceListName)
    {
        String url = udn;
        if (udn.startsWith("uuid:"))
        {
            url = url.split("uuid:")[1];
            return DLNAConnect.VRGETSERVICELISTEVENTSUBURL(url, serviceListName);
        }
        else
        {
            return DLNAConnect.VRGETSERVICELISTEVENTSUBURL(url, serviceListName);

        }
    }

    /**
     * Returns the device's key types when present. Otherwise, whether there is no device or no
     * list, it returns a new one-element list holding "US-1".
     */
    public static ArrayList getSupportedList(DeviceInfo device)
    {
        ArrayList supportedKeyList = null;
        if (device != null)
        {
            supportedKeyList = device.getKeyTypes();
        }
        if (supportedKeyList != null)
        {
            return supportedKeyList;
        }
        else
        {
            supportedKeyList = new ArrayList();
            supportedKeyList.add("US-1");
            return supportedKeyList;
        }
    }

    public static void getUuidData(int count, String[] dataArray)
    {
        DLNAConnect.VRGETUUIDDATA(count, dataArray);
    }

    /**
     * Releases both the port and the accepted connection that openPortAndConnect recorded, so it
     * must run after every attempt, whether or not the connect succeeded.
     */
    private static void closePort(PortConnection portConnection)
    {
        DLNAConnect.VRCLOSEPORT(portConnection.getPort(), portConnection.getConnection());
    }

    /**
     * The notifier runs later on the handler's thread, never inside the caller.
     */
    void postState(String path, LibraryState state)
    {
        this.handler.post(new TvStateNotifier(this, path, state));
    }

    /**
     * Posts nothing and opens no pause while device is null. With a device, an error at elapsed
     * time 5000 blocks the rate-limited sends until 6000, given the 1000 ms timeout.
     */
    private void postError(String function, ErrorCode errorCode)
    {
        if (device != null)
        {
            this.handler.post(new NetworkErrorNotifier(this, function, errorCode));
            this.nextAllowedTime = (SystemClock.elapsedRealtime() + this.timeoutMs);
        }
    }

    // Splits System.nanoTime() into whole seconds and the remaining nanoseconds.
    private static void fillNanoTime(int[] nanoTime)
    {
        long nanoTimeLong = System.nanoTime();

        // For example, 3250000000 ns gives 3 in slot 0 and 250000000 in slot 1; both parts are
        // truncated by intValue.
        nanoTime[0] = Double.valueOf(nanoTimeLong / 1E9D).intValue();
        nanoTime[1] = Double.valueOf(nanoTimeLong % 1E9D).intValue();
    }

    /**
     * If the browser app is not running (app port -1), it is launched first; the launch call
     * returns the port as plain text. Then a local port is opened and the TV is told to connect
     * back to "<phone ip>:<port>". The opened port and the accepted connection are recorded so
     * closePort can release them. Returns false when the app cannot be started or the local IP
     * cannot be read.
     */
    private boolean openPortAndConnect(int port, PortConnection portConnection)
    {
        boolean result = false;
        int appPort = getAppPort();

        // -1 means no app port could be read, so the app is launched before connecting.
        if (appPort == -1)
        {
            String portText = DLNAConnect.VRXLAUNCHAPP(getTvHandle(), 0);

            // A null launch reply posts a launchApp error here and then a connectApp error below,
            // because appPort stays -1.
            if (portText == null)
            {
                postError("launchApp", ErrorCode.UNKNOWN);

                appPort = -1;
            }
            else if (portText != null)
            {
                appPort = Integer.parseInt(portText);
            }
            else
            {
                appPort = -1;
            }

            if (appPort == -1)
            {
                postError("connectApp", ErrorCode.DISCONNECTED);

                return result;
            }
        }

        // The port is recorded before the IP is read, so even when an IOException ends the
        // attempt, the caller's closePort still releases it.
        portConnection.setPort(DLNAConnect.VROPENPORT(port));

        try
        {
            String ipAddress = IpAddressUtil.getIpAddressText(this.context);

            ipAddress = ipAddress.concat(":" + String.valueOf(port));
            DLNAConnect.VRXCONNECTAPP(getTvHandle(), String.valueOf(appPort), ipAddress);
            // Waits on the opened port for the TV to connect back, and stores the accepted
            // connection for the send or receive that follows.
            portConnection.setConnection(DLNAConnect.VRACCEPTPORT(portConnection.port));
            result = true;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Fills dmpBrowseRes and counts any non-negative native result as success. The 0 passed after
     * startingIndex is the requested count.
     */
    private static boolean browseInto(String objectId, String browseFlag, String filter, int startingIndex, String sortCriteria, DmpBrowseRes dmpBrowseRes)
    {
        return DLNAConnect.VRDMPGETBROWSE(objectId, browseFlag, filter, startingIndex, 0, sortCriteria, dmpBrowseRes) >= 0;
    }

    private static int openSocket(DeviceInfo device)
    {
        int socket = -1;
        String handle = null;
        if (device != null)
        {
            handle = device.getVendorUrlBase();
        }
        String autoPort = DLNAConnect.VRXGETVECTORINFO(handle);
        if (autoPort == null)
        {
            socket = -1;
        }
        else
        {
            String host = extractHost(handle);
            if (host == null)
            {
                socket = -1;
            }
            else
            {
                socket = DLNAConnect.VROPENSOCKET(host, Integer.parseInt(autoPort));
            }
        }
        return socket;
    }

    /**
     * The browse starts at startIndex and asks for no limit.
     */
    public static DmpBrowseRes browseChildren(String objectId, int startIndex)
    {
        // A failed browse returns null rather than a partly filled result.
        DmpBrowseRes dmpBrowseChildrenResult = new DmpBrowseRes();

        if (!browseInto(objectId, "BrowseDirectChildren", "*", startIndex, "", dmpBrowseChildrenResult))
        {
            return null;
        }

        return dmpBrowseChildrenResult;
    }

    public static String addContents(String contentPath, String thumbnailPath)
    {
        return DLNAConnect.VRDMSADDCONTENTS(contentPath, thumbnailPath, null, 0);
    }

    public static String getVendorProtocol(String udn)
    {
        return DLNAConnect.VRGETVENDORPROTOCOL(udn);
    }

    /**
     * Called by the connect task's result handler when it has finished.
     */
    static void onSelectCompleted(TvController owner)
    {
        // Clearing the field tells connectTv that no earlier task still needs cancelling.
        owner.connectTask = null;
    }

    public final void stopSearch()
    {
        if (session != null)
        {
            session.stopSearch();
        }
    }

    //// Connections
    private void connectTv(String tvUuid, final int searchLimit)
    {
        ConnectResultHandler connectNotifier;

        // cancel(false) asks the earlier task to stop without interrupting it. The field is
        // cleared at once, so only the new task is tracked.
        if (connectTask != null)
        {
            connectTask.cancel(false);
            connectTask = null;
        }

        // This goes through setState, so it has no effect while the library is restarting.
        setState(LibraryState.CONNECTING);

        // A known device is kept only when the same TV is being reconnected. A null tvUuid never
        // equals the stored UDN, so a null tvUuid clears the device too.
        if ((device != null) && !device.getUdn().equals(tvUuid))
        {
            device = null;
        }

        // searchLimit is 3 from connect and 10 from the reconnect inside setState.
        if (tvUuid != null)
        {
            connectNotifier = new ConnectResultHandler(this);
            connectTask = new DeviceSelectTask(connectNotifier, searchLimit);
            connectTask.execute(new String[] { tvUuid });
        }
        else
        {
            // With no UUID, the region falls back to "US-1" and the state becomes CONNECTED
            // without a device. Since there is no UDN, setState starts no background search.
            ArrayList tmpList = new ArrayList();

            tmpList.add("US-1");
            RegionConfig.getInstance().setRegion(tmpList);
            setState(LibraryState.CONNECTED);
        }
    }

    public static int searchTvByUuid(String uuid)
    {
        return DLNAConnect.VRSEARCH(uuid, 1, 1);
    }

    public static void searchDmr(String uuid)
    {
        DLNAConnect.VRSEARCHONE(uuid, 1, 0);
    }

    public static void searchDms(String uuid)
    {
        DLNAConnect.VRSEARCHONE(uuid, 1, 0);
    }

    /**
     * Searches by device type URN rather than by a single UUID, with the same trailing arguments
     * as searchTvByUuid.
     */
    public static int searchRemoteControllers()
    {
        return DLNAConnect.VRSEARCH("urn:panasonic-com:device:p00RemoteController:1", 1, 1);
    }

    public static int getTvNum()
    {
        return DLNAConnect.VRTVNUM();
    }

    /**
     * Null in gives null out. Otherwise, as in getServiceListEventSubUrl, a leading "uuid:" is
     * dropped before the lookup.
     */
    public static String getEventSubUrl(String udn)
    {
        if (udn == null)
        {
            return null;
        }

        if (udn.startsWith("uuid:"))
        {
            udn = udn.split("uuid:")[1];
            return DLNAConnect.VRGETEVENTSUBURL(udn);
        }
        else
        {
            return DLNAConnect.VRGETEVENTSUBURL(udn);
        }
    }

    public static void closeSocket()
    {
        DLNAConnect.VRCLOSESOCKET();
    }

    public static boolean removeContents(String contentPath)
    {
        return DLNAConnect.VRDMSREMOVECONTENTS(contentPath) >= 0;
    }

    /**
     * Closes the same native socket as closeSocket; no separate handle is passed for the gamepad.
     */
    public static void closeGamepadSocket()
    {
        DLNAConnect.VRCLOSESOCKET();
    }

    /**
     * Same browse as browseChildren, but it reads the object's own metadata, starting from index
     * 0.
     */
    public static DmpBrowseRes getMetadata(String objectId)
    {
        DmpBrowseRes dmpBrowseChildrenResult = new DmpBrowseRes();

        if (!browseInto(objectId, "BrowseMetadata", "*", 0, "", dmpBrowseChildrenResult))
        {
            return null;
        }

        return dmpBrowseChildrenResult;
    }

    private static String extractHost(String url)
    {
        if (url == null)
        {
            return null;
        }

        String host = url.substring(url.indexOf("http://") + 7);

        return host.substring(0, host.indexOf(":"));

    }

    /**
     * Selects the device's renderer UDN in the native controller. Returns false with no device or
     * on a negative result.
     */
    public final boolean connectRenderer()
    {
        int result = -1;

        if (device != null)
        {
            result = DLNAConnect.VRDMCSETCONNECTRNDERER(this.device.getDmrUdn());
        }

        return (device != null) && (result >= 0);
    }

    /**
     * Builds a DeviceEntry from the media info and transport state, and returns null when there is
     * no device, no transport state or no metadata. The entry's fields carry other data: the name
     * holds the current URI, the address holds the title, and the uuid holds the MIME type.
     */
    public final DeviceEntry getMediaState()
    {
        DeviceEntry entries = null;
        if (device != null)
        {
            DmcMediaInfoRes infoRes = new DmcMediaInfoRes();

            DLNAConnect.VRDMCGETMEDIAINFO(1, 0L, infoRes);

            DmcTransportInfoRes transportInfo = new DmcTransportInfoRes();
            // Goes through the shared instance rather than this, and the fetch's success flag is
            // not checked.
            TvController controller = TvController.getInstance();
            controller.fetchTransportInfo(transportInfo);

            String mimeType = null;
            String name = null;
            String title = null;

            DeviceEntry state = new DeviceEntry();

            name = transportInfo.getCurrentTransportState();

            int type = 0;
            // Transport states map to types as follows: PLAYING to 0, PAUSED_PLAYBACK to 1,
            // STOPPED to 2, and NO_MEDIA_PRESENT or any other text to 3.
            if (name != null)
            {
                if (name.equalsIgnoreCase("PLAYING"))
                {
                    type = 0;
                }
                else if (name.equalsIgnoreCase("STOPPED"))
                {
                    type = 2;
                }
                else if (name.equalsIgnoreCase("PAUSED_PLAYBACK"))
                {
                    type = 1;
                }
                else if (name.equalsIgnoreCase("NO_MEDIA_PRESENT"))
                {
                    type = 3;
                }
                else
                {
                    type = 3;
                }

                String metadata = infoRes.getCurrentUriMetaData();
                if (metadata != null)
                {
                    int open_index = metadata.indexOf(titleOpenTag);
                    int close_index = metadata.indexOf(titleCloseTag);

                    if (open_index != -1)
                    {
                        // For example, "<dc:title>Clip</dc:title>" yields "Clip".
                        title = metadata.substring(open_index + titleOpenTag.length(), close_index);
                    }

                    // 25 is the length of the search prefix. For example,
                    // protocolInfo="http-get:*:video/mp4:*" gives "video/mp4", which is the text
                    // between the prefix and the next colon.
                    open_index = metadata.indexOf("protocolInfo=\"http-get:*:");
                    close_index = metadata.indexOf(":", open_index + 25);
                    if (open_index != -1)
                    {
                        mimeType = metadata.substring(open_index + 25, close_index);

                    }

                    state.setType(type);
                    state.setName(infoRes.getCurrentUri());
                    state.setAddress(title);
                    state.setUuid(mimeType);

                    entries = state;
                }
            }
        }
        return entries;
    }

    /**
     * Returns false without a device. A negative native result posts an error, which also opens
     * the send pause.
     */
    public final boolean stopPlayback()
    {
        boolean isSuccess = false;
        if (device != null)
        {
            if (DLNAConnect.VRDMCSTOP(1, 0) < 0)
            {
                postError("dmcStop", ErrorCode.UNKNOWN);
            }
            else
            {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    public final boolean pausePlayback()
    {
        boolean isSuccess = false;
        if (device != null)
        {
            if (DLNAConnect.VRDMCPAUSE(1, 0) < 0)
            {
                postError("dmcPause", ErrorCode.UNKNOWN);
            }
            else
            {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    public final String getDmsUdn()
    {
        if (device == null)
        {
            return null;
        }
        else
        {
            return device.getDmsUdn();
        }
    }

    public final String getFriendlyName()
    {
        if (device == null)
        {
            return null;
        }
        else
        {
            return device.getFriendlyName();
        }
    }

    /**
     * Marks the player as running only on a non-negative result, so release ends it later.
     */
    public final boolean initDmp()
    {
        boolean result = true;
        if (DLNAConnect.VRDMPINIT() < 0)
        {
            result = false;
        }
        else
        {
            dmpRunning = true;
        }
        return result;
    }

    /**
     * Same pattern as connectRenderer, but it selects the device's media server UDN for the
     * player.
     */
    public final boolean connectDmpServer()
    {
        int result = -1;
        if (device != null)
        {
            result = DLNAConnect.VRDMPSETCONNECTSERVER(this.device.getDmsUdn());
        }
        return (device != null) && (result >= 0);
    }

    /**
     * Clears the running flag only when the end call succeeds, so a failed end is tried again in
     * release.
     */
    public final boolean endDmp()
    {
        boolean result = false;
        if (DLNAConnect.VRDMPEND() >= 0)
        {
            dmpRunning = false;
            result = true;
        }
        return result;
    }

    public final DeviceInfo getDevice() 
    {
        return this.device;
    }

    public final String getUuid()
    {
        if (device == null)
        {
            return null;
        }
        return device.getUdn();
    }

    public final boolean isTvMuteSupported()
    {
        if (device == null)
        {
            return false;
        }
        return device.isTvMuteSupported();
    }

    /**
     * True only with a device whose version is at most 1.0; it is false with no device.
     */
    public final boolean isFrameRateNormal()
    {
        return (device != null) && (device.getVersion() <= 1.0D);
    }

    /**
     * Writes the fields directly instead of calling setState, so nothing is posted and no
     * reconnect starts; setState would reconnect because a device was set.
     */
    public final void disconnect()
    {
        this.device = null;
        this.state = LibraryState.DISCONNECTED;
    }

    /**
     * Sends at most twice. After the first failure the socket is closed and reopened for the
     * current device; if that fails, the description is re-read and the new device is adopted when
     * its socket opens. Returns 1 and sets CONNECTED, or returns 0, posts an error and sets
     * DISCONNECTED.
     */
    public final int sendGamePadItem(int axis, int value)
    {
        boolean isSuccess = false;
        int errStatusCount = 0;

        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime < this.nextAllowedTime)
        {
            // Inside the pause after a posted error this returns 0 without sending or changing
            // state.
            return 0;
        }
        else
        {
            int transmissionResult;
            String uuid;
            DeviceInfo deviceInfo;
            while (true)
            {
                transmissionResult = DLNAConnect.VRGAMEPADITEM(axis, value);

                if (transmissionResult == 0)
                {
                    isSuccess = true;
                    break;
                }

                errStatusCount++;
                if (errStatusCount != 1)
                {
                    isSuccess = false;
                    break;
                }

                DLNAConnect.VRCLOSESOCKET();
                transmissionResult = openSocket(this.device);
                // Any value other than -1 counts as a reopened socket here, while checkConnection
                // counts only 0 as connected.
                if (transmissionResult != -1)
                {
                    continue;
                }

                if (this.device == null)
                {
                    isSuccess = false;
                    break;
                }

                uuid = this.device.getUdn();

                deviceInfo = getDeviceData(uuid);
                if (deviceInfo == null)
                {
                    isSuccess = false;
                    break;
                }
                transmissionResult = openSocket(deviceInfo);
                if (transmissionResult == -1)
                {
                    isSuccess = false;
                    break;
                }
                this.device = deviceInfo;
            }
        }

        if (isSuccess)
        {
            setState(LibraryState.CONNECTED);
            return 1;
        }
        else
        {
            // The error is posted while the device is still set, so the pause starts. The
            // following DISCONNECTED then makes setState reconnect to the same UDN, which leaves
            // the state at CONNECTING.
            postError("sendGamePadItem", ErrorCode.SENDING_DATA_FAILED);
            setState(LibraryState.DISCONNECTED);
            return 0;
        }
    }

    /**
     * Sends one touch event by kind, each stamped with fillNanoTime: 0 is a swipe with point and
     * fingers, 1 a pinch with scale, 2 a tap with tap count and fingers, and 3 a click with a
     * command. Failure follows the same single reopen-and-retry path as sendGamePadItem.
     */
    public final int sendCursorCommand(EventInfo eventInfo)
    {
        int value;
        boolean sendCommand = false;
        int errStatusCount = 0;

        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime < this.nextAllowedTime)
        {
            return 0;
        }
        else
        {
            while (true)
            {
                switch (eventInfo.getKind())
                {
                    case 0:
                        int sx = eventInfo.getPoint().x;
                        int sy = eventInfo.getPoint().y;
                        int fingers = eventInfo.getFingerCount();

                        int[] swipeTime = new int[2];
                        fillNanoTime(swipeTime);

                        int swipeResult = DLNAConnect.VRCURSOLSWIPE(sx, sy, fingers, swipeTime[0], swipeTime[1]);

                        sendCommand = swipeResult == 0;
                        break;
                    case 1:
                        int scale = eventInfo.getScale();

                        int[] pinchTime = new int[2];
                        fillNanoTime(pinchTime);

                        int pinchResult = DLNAConnect.VRCURSOLPINCH(scale, pinchTime[0], pinchTime[1]);

                        sendCommand = pinchResult == 0;
                        break;
                    case 2:
                        value = eventInfo.getTapCount();
                        int fingerCount = eventInfo.getFingerCount();

                        int[] tapTime = new int[2];
                        fillNanoTime(tapTime);

                        int tapResult = DLNAConnect.VRCURSOLTAP(value, fingerCount, tapTime[0], tapTime[1]);

                        sendCommand = tapResult == 0;
                        break;
                    case 3:
                        value = eventInfo.getCommand();

                        int[] clickTime = new int[2];
                        fillNanoTime(clickTime);

                        int clickResult = DLNAConnect.VRCURSOLCLICK(value, clickTime[0], clickTime[1]);

                        sendCommand = clickResult == 0;
                        break;
                    default:
                        // An unknown kind counts as a failed send, so it still goes through one
                        // socket reopen and repeats before failing.
                        sendCommand = false;
                }

                if (sendCommand)
                {
                    break;
                }
                errStatusCount++;
                if (errStatusCount != 1)
                {
                    break;
                }

                DLNAConnect.VRCLOSESOCKET();
                int transmissionResult = openSocket(this.device);
                if (transmissionResult != -1)
                {
                    continue;
                }

                if (this.device != null)
                {
                    String uuid = this.device.getUdn();
                    DeviceInfo deviceInfo = getDeviceData(uuid);
                    if (deviceInfo != null)
                    {
                        int connectResult = openSocket(deviceInfo);
                        if (connectResult != -1)
                        {
                            this.device = deviceInfo;
                            continue;
                        }
                    }
                }
                break;
            }
        }

        if (sendCommand)
        {
            setState(LibraryState.CONNECTED);
        }
        else
        {
            // The function name here is the one listeners receive with the error.
            postError("sendCursolCommand", ErrorCode.SENDING_DATA_FAILED);
            setState(LibraryState.DISCONNECTED);
        }
        return sendCommand ? 1 : 0;
    }

    /**
     * Returns the native result, or -1 without a device; unlike getVolume, it posts no error.
     */
    public final int setVolume(String channel, int volume)
    {
        int result = -1;
        if (device != null)
        {
            result = DLNAConnect.VRDMCSETVOLUME(0, channel, volume);
        }
        return result;
    }

    /**
     * Ignores every call while the library is restarting, until a direct write changes the state.
     * For example, from CONNECTED with a device, DISCONNECTED is stored, then connectTv sets
     * CONNECTING, which is what gets posted; DISCONNECTED itself is posted only when no device is
     * set.
     */
    public final void setState(LibraryState newState)
    {
        LibraryState oldState = this.state;

        if (this.state == LibraryState.RESTARTING_LIBRARY)
        {
            return;
        }

        this.state = newState;

        if (this.state == LibraryState.DISCONNECTED)
        {
            if (this.device != null)
            {
                connectTv(this.device.getUdn(), 10);

                return;
            }
        }

        // Repeating the current state posts nothing and starts no search.
        if (oldState != this.state) 
        {
            postState("updateTvState", this.state);

            String udn = null;
            if (this.device != null) 
            {
                udn = device.getUdn();
            }

            if ((this.state == LibraryState.CONNECTED) && (udn != null))
            {
                session.startSearch(udn);
            }
        }
    }
    
    public final void addListener(StateListener listener) 
    {
        if (listener != null) 
        {
            if (!listeners.contains(listener)) 
            {
                listeners.add(listener);
            }
        }
    }
    
    /**
     * Moves the background search event onto the handler's thread, and ConnectionStateTask handles
     * it there.
     */
    public final void postBackgroundSearchEvent(BackgroundSearchEvent event, String udn) 
    {
        this.handler.post(new ConnectionStateTask(this, event, udn));
    }

    /**
     * As with postBackgroundSearchEvent, the SSDP event is handled later on the handler's thread.
     */
    public final void postSsdpEvent(SsdpMessageType event, String udn) 
    {
        handler.post(new SsdpDisconnectTask(this, udn, event));
    }
    
    public final void connect(String udn)
    {
        connectTv(udn, 3);
    }
    
    /**
     * Creates the search manager on demand, so sleep can be set even before initLibrary has made
     * one.
     */
    public final void setSearchSleep(boolean sleep)
    {
        if (this.session == null) 
        {
            this.session = new BackgroundSearchManager();
        }
        this.session.setSleep(sleep);
    }

    /**
     * False with no device or a null holder. Otherwise it fills the holder and counts any
     * non-negative status as success.
     */
    public final boolean fetchPositionInfo(DmcPositionInfoRes result)
    {
        boolean success = false;

        if (device != null) 
        {
            if (result != null) 
            {
                int status = DLNAConnect.VRDMCGETPOSITIONINFO(1,0L, result);

                success = status >= 0;
            }
        }

        return success;
    }

    public final boolean fetchProtocolInfo(DmcProtocolInfoRes result)
    {
        boolean success = false;
        if (device != null) 
        {
            if (result != null) 
            {
                int status = DLNAConnect.VRDMCGETPROTOCOLINFO(1, result);

                success = status >= 0;
            }
        }
        return success;
    }

    public final boolean fetchTransportInfo(DmcTransportInfoRes result) 
    {
        boolean success = false;
        if (device != null) 
        {
            if (result != null) 
            {
                int status = DLNAConnect.VRDMCGETTRANSPORTINFO(1, 0L, result);

                success = status >= 0;
            }
        }
        return success;
    }

    /**
     * Starts the native library with the app's files directory, and on failure tries again with
     * null. Then it checks that the local IP can be read and that a port is available. Only when
     * all of these pass does it make sure a session exists and set DISCONNECTED directly.
     */
    public final int initLibrary(Context context) 
    {
        File filesDir = context.getFilesDir();

        filesDir.mkdir();

        int initResult = DLNAConnect.VRSTART(filesDir.getPath());
        if (initResult != 0)
        {
            initResult = DLNAConnect.VRSTART(null);
            if (initResult != 0)
            {
                postError("initLibrary", ErrorCode.UNKNOWN);
                return initResult;
            }
        }

        try
        {
            IpAddressUtil.getIpAddressText(this.context);
        }
        catch (IOException ex)
        {
            ex.printStackTrace();

            postError("initLibrary", ErrorCode.UNKNOWN);

            return initResult;

        }
        // No free port from 49152 up means the library cannot serve, so -1 is returned even though
        // the start succeeded.
        if (DLNAConnect.VRGETPORT(49152) == -1)
        {
            postError("initLibrary", ErrorCode.DISCONNECTED);

            initResult = -1;
        }
        else
        {

            if (this.session == null)
            {
                this.session = new BackgroundSearchManager();
            }
            this.state = LibraryState.DISCONNECTED;
        }
        return initResult;
    }

    public final LibraryState getState() 
    {
        return this.state;
    }

    /**
     * Removes by equals; removing a listener that is not registered has no effect.
     */
    public final void removeListener(StateListener listener) 
    {
        if (listener != null) 
        {
            this.listeners.remove(listener);
        }
    }

    /**
     * Nothing happens without a device handle. A failed send is retried once, and only when
     * re-reading the description gives a different URL base.
     */
    public final boolean sendUrlToBrowser(String address)
    {
        boolean isSuccess = false;

        if (getTvHandle() == null)
        {
            return isSuccess;
        }

        int browserPort = DLNAConnect.VRGETPORT(49152);
        if (browserPort == -1)
        {
            postError("sendUrlForBrowser", ErrorCode.DISCONNECTED);

            return isSuccess;
        }

        boolean retryFlag = false;
        PortConnection portConnection = new PortConnection();

        while (true)
        {
            // The same browserPort is reused on the retry, and the recorded port is released after
            // every attempt.
            boolean isConnected = openPortAndConnect(browserPort, portConnection);

            int transmissionResult = isConnected ? DLNAConnect.VRSENDURL(portConnection.getPort(), portConnection.getConnection(), address) : -1;
            isSuccess = (transmissionResult == 0);

            closePort(portConnection);

            // The second pass always ends here, whether or not it succeeded, so there are at most
            // two attempts.
            if ((transmissionResult == 0) || (retryFlag))
            {
                break;
            }

            if (this.device == null)
            {
                postError("sendUrlForBrowser", ErrorCode.DISCONNECTED);

                return isSuccess;
            }

            String uuid = this.device.getUdn();

            DeviceInfo deviceInfo = getDeviceData(uuid);
            if (deviceInfo == null)
            {
                postError("sendUrlForBrowser", ErrorCode.DISCONNECTED);
                return isSuccess;
            }

            // Only retry once, and only when the description gives a different URL base
            if (deviceInfo.getVendorUrlBase().equals(getTvHandle()))
            {
                break;
            }
            else
            {
                this.device = deviceInfo;
                retryFlag = true;
            }

        }

        return isSuccess;
    }

    /**
     * Registers the RestartHandler with the old UUID, which may be null, before clearing the
     * device. The state is then written directly so that setState neither reconnects nor accepts
     * further changes until the restart is handled.
     */
    public final void restartLibrary()
    {
        String uuid = getUuid();

        addListener(new RestartHandler(this, uuid));

        this.device = null;
        this.state = LibraryState.RESTARTING_LIBRARY;
        postState("restartLibrary", LibraryState.RESTARTING_LIBRARY);
    }

    /**
     * With a device, any non-negative native result counts as success; failure posts no error.
     */
    public final boolean setAvTransportUri(String uri, String metaData) 
    {
        boolean success = false;
        if (device != null) {
            int result = DLNAConnect.VRDMCSETAVTRANSPORTURI(1, 0, uri, metaData);
            success = result >= 0;
        }
        return success;
    }

    public final boolean isDisconnected() 
    {
        return device == null;
    }

    /**
     * Passes target and unit through unchanged. A negative result posts an error and returns
     * false.
     */
    public final boolean seek(String target, String unit)
    {
        boolean isSuccess = false;
        if (device != null)
        {
            if (DLNAConnect.VRDMCSEEK(1, 0, target, unit) < 0)
            {
                postError("dmcSeek", ErrorCode.UNKNOWN);
            }
            else
            {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Returns null on any failure. As in sendUrlToBrowser, there is one retry, only after the
     * device's URL base changes.
     */
    public final String requestUrlForBrowser()
    {
        String response = null;
        if (getTvHandle() == null)
        {
            postError("requestUrlForBrowser", ErrorCode.DISCONNECTED);

            return response;
        }

        int browserPort = DLNAConnect.VRGETPORT(49152);
        if (browserPort == -1)
        {

            postError("requestUrlForBrowser", ErrorCode.DISCONNECTED);

            return response;
        }

        boolean resentFlag = false;
        PortConnection portConnection = new PortConnection();
        while (true)
        {
            boolean isConnected = openPortAndConnect(browserPort, portConnection);

            // A null response on the first pass leads to the description re-read below; a non-null
            // one ends the loop.
            response = isConnected ? DLNAConnect.VRRECVURL(portConnection.getPort(), portConnection.getConnection()) : null;

            closePort(portConnection);

            if ((response != null) || (resentFlag))
            {
                break;
            }

            if (this.device == null)
            {
                postError("requestUrlForBrowser", ErrorCode.DISCONNECTED);
                break;
            }

            String uuid = this.device.getUdn();
            DeviceInfo deviceInfo = getDeviceData(uuid);
            if (deviceInfo == null)
            {
                postError("requestUrlForBrowser", ErrorCode.DISCONNECTED);
                break;
            }

            // Only retry once, and only when the description gives a different URL base
            if (deviceInfo.getVendorUrlBase().equals(getTvHandle()))
            {
                break;
            }
            else
            {
                this.device = deviceInfo;
                resentFlag = true;
            }

        }

        return response;
    }

    /**
     * Shuts things down in order: the search session, then the player, controller and server as
     * their flags show, then the native library itself. A flag stays set if its stop call fails.
     * The state is written directly, so nothing is posted.
     */
    public final void release() 
    {
        if (session != null) 
        {
            session.dispose();
            session = null;
        }
        if (dmpRunning)
        {
            endDmp();
        }
        if (dmcRunning)
        {
            stopDmc();
        }
        if (serverRunning)
        {
            stopServer();
        }

        this.state = LibraryState.DISCONNECTED;
        DLNAConnect.VREND();
    }

    /**
     * The control URL and the vendor URL base are filled in; getTvHandle and extractHost rely on the latter. A null vendor protocol posts an error
     * and yields null.
     */
    public final DeviceInfo getDeviceData(String udn)
    {
        String vendorProtocol = DLNAConnect.VRGETVENDORPROTOCOL(udn);

        if (vendorProtocol == null)
        {

            postError("getVieraData", ErrorCode.UNKNOWN);

            return null;
        }

        // The parsed description does not carry the two URLs, so they are looked up by UDN and set
        // on it. The retry paths compare the vendor URL base with the current handle.
        DeviceInfo result = DeviceDescriptionParser.parseDeviceDescription(vendorProtocol);
        result.setControlUrl(DLNAConnect.VRGETCONTROLURL(udn));
        result.setVendorUrlBase(DLNAConnect.VRGETVENDORURLBASE(udn));

        return result;
    }

    /**
     * Does not check for a device, so a null handle goes straight to the native call.
     */
    public final void sendString(String text)
    {
        DLNAConnect.VRXSENDSTRING(getTvHandle(), text);
    }

    public final boolean isRunningBrowser()
    {
        boolean result = false;

        if (this.device == null)
        {
            postError("isRunningBrowser", ErrorCode.DISCONNECTED);

            return result;
        }

        // The browser counts as running only when an app port could be read.
        result = getAppPort() != -1;

        return result;
    }

    /**
     * Returns -1 during the pause. Otherwise it opens a socket for the current device: 0 sets
     * CONNECTED and returns 0, and any other value sets DISCONNECTED, which reconnects when a
     * device is set, and returns -1.
     */
    public final int checkConnection()
    {
        int result = -1;

        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime < this.nextAllowedTime)
        {
            return result;
        }

        result = openSocket(this.device);
        if (result == 0)
        {
            setState(LibraryState.CONNECTED);
        }
        else
        {
            setState(LibraryState.DISCONNECTED);
            result = -1;
        }
        return result;
    }

    /**
     * Returns 0 during the pause without changing state. A missing handle or a failed send sets
     * DISCONNECTED and posts an error. The key is sent again only when the re-read description
     * gives a different vendor URL base.
     */
    public final int sendRemoteKey(String key)
    {
        int sent;
        int returnValue = -1;
        String tvHandle = getTvHandle();

        long currentTime = SystemClock.elapsedRealtime();
        if (currentTime < this.nextAllowedTime)
        {
            return 0;
        }
        else if (tvHandle == null)
        {
            returnValue = -1;
        }
        else
        {
            DeviceInfo deviceInfo;

            returnValue = DLNAConnect.VRREMOTECONTROLKEY(tvHandle, key);
            if ((returnValue != 0) && (device != null))
            {
                if ((deviceInfo = this.getDeviceData(device.getUdn())) != null)
                {
                    if (!deviceInfo.getVendorUrlBase().equals(tvHandle))
                    {
                        device = deviceInfo;
                        tvHandle = getTvHandle();
                        returnValue = DLNAConnect.VRREMOTECONTROLKEY(tvHandle, key);
                    }
                }
            }
        }

        if (returnValue == 0)
        {
            setState(LibraryState.CONNECTED);

            sent = 1;
        }
        else
        {
            setState(LibraryState.DISCONNECTED);
            postError("sendRemoteControlButton", ErrorCode.SENDING_DATA_FAILED);
            sent = 0;
        }
        return sent;
    }

    /**
     * Takes a port, initialises the media server for video, image and audio, then starts it under
     * friendlyName. The running flag is set only after both steps succeed.
     */
    public final boolean startServer(String friendlyName)
    {
        boolean retVal = false;
        int port = DLNAConnect.VRGETPORT(49152);
        if (port != -1)
        {
            if (DLNAConnect.VRDMSINIT(port, "VIDEO", "IMAGE", "AUDIO") >= 0)
            {
                if (DLNAConnect.VRDMSSTARTSERVER(friendlyName, null, null, null, null) >= 0)
                {
                    this.serverRunning = true;
                    retVal = true;
                }
            }
        }
        return retVal;
    }

    /**
     * Works like openSocket, but reads the port from the gamepad info instead of the vector info,
     * for the current handle.
     */
    public final int openGamepadSocket()
    {
        int socket = -1;
        String port = DLNAConnect.VRXGETGAMEPADINFO(getTvHandle());
        if (port != null)
        {
            String tvHost = extractHost(getTvHandle());
            if (tvHost != null)
            {
                socket = DLNAConnect.VROPENSOCKET(tvHost, Integer.parseInt(port));
            }
        }
        return socket;
    }

    /**
     * Returns -1 with no device. A negative native volume posts an error and is returned as it is.
     */
    public final int getVolume(String channel)
    {
        int volume = -1;
        if (this.device == null)
        {
            return volume;
        }

        volume = DLNAConnect.VRDMCGETVOLUME(0, channel);
        if (volume < 0)
        {
            postError("getVolume", ErrorCode.DISCONNECTED);

            return volume;
        }

        return volume;
    }

    public final boolean isDmrMode() 
    {
        return this.device != null ? this.device.isDmrMode() : false;
    }

    /**
     * speedFactor is passed through unchanged. A negative result posts an error and returns false.
     */
    public final boolean play(String speedFactor)
    {
        boolean isSuccess = false;
        if (this.device != null)
        {

            if (DLNAConnect.VRDMCPLAY(1, 0, speedFactor) < 0)
            {
                postError("dmcPlay", ErrorCode.UNKNOWN);
            }
            else
            {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Like the other capability checks, this reports false when no device is selected and
     * otherwise defers to the device.
     */
    public final boolean isVgaDmsSupported() 
    {
        return this.device != null ? this.device.isVgaDmsSupported() : false;
    }

    public final boolean isDmsSupported() 
    {
        return this.device != null ? this.device.isDmsSupported() : false;
    }

    public final boolean isMediaDmsSupported() 
    {
        return this.device != null ? this.device.isMediaDmsSupported() : false;
    }

    public final boolean isDms720pSupported() 
    {
        return this.device != null ? this.device.isDms720pSupported() : false;
    }

    public final boolean isGpadSupported() 
    {
        return this.device != null ? this.device.isGpadSupported() : false;
    }

    public final boolean isBrowserSupported() 
    {
        return this.device != null ? this.device.isBrowserSupported() : false;
    }

    public final boolean isPowerSupported() 
    {
        return this.device != null ? this.device.isPowerSupported() : false;
    }

    public final boolean isVectorSupported() 
    {
        return this.device != null ? this.device.isVectorSupported() : false;
    }

    public final boolean isExtraCapable() 
    {
        return this.device != null ? this.device.isExtraCapable() : false;
    }

    /**
     * Stops the server and then terminates it. The flag is cleared only if both succeed, so
     * release will try again otherwise.
     */
    public final boolean stopServer() 
    {
        boolean isSuccess = false;
        if (DLNAConnect.VRDMSSTOPSERVER() >= 0)
        {
            if (DLNAConnect.VRDMSTERMINATE() >= 0)
            {
                this.serverRunning = false;
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Needs a free port from 49152 up before the controller can start, and marks it running only
     * on a non-negative init.
     */
    public final boolean startDmc() 
    {
        boolean isSuccess = false;
        int port = DLNAConnect.VRGETPORT(49152);
        if (port != -1)
        {
            if (DLNAConnect.VRDMCINIT(port) >= 0)
            {
                this.dmcRunning = true;
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * Clears the running flag only on success, so release calls it again if it failed.
     */
    public final boolean stopDmc()
    {
        boolean isSuccess = false;
        if (DLNAConnect.VRDMCTERMINATE() >= 0)
        {
            this.dmcRunning = false;
            isSuccess = true;
        }
        return isSuccess;
    }
}
