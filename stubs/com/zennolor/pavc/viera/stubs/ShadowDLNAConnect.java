package com.zennolor.pavc.viera.stubs;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import com.zennolor.pavc.viera.jni.DmpBrowseRes;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native library (tvconnect, wrapper-main) behind jni/DLNAConnect: a Robolectric
 * shadow of its static natives. Searches find the {@link StandInTv}s on the network, and every
 * command is handed to the TV it is meant for, which keeps it. Results go back as the library's
 * return values (0 or more for success) and through DLNAConnect's callbacks on the main thread.
 * Between VREND and the next VRSTART it answers as a released library does: searches fail with a
 * negative result and find no TV, and commands to a TV fail.
 */
@Implements(className = "com.zennolor.pavc.viera.jni.DLNAConnect", isInAndroidSdk = false)
public class ShadowDLNAConnect {

    /** The TVs found by the last search on each thread. */
    private static final ThreadLocal<List<StandInTv>> found = new ThreadLocal<List<StandInTv>>() {
        protected List<StandInTv> initialValue() {
            return new ArrayList<StandInTv>();
        }
    };
    /** The TV that the background search watches, as "uuid:" + UDN. */
    static volatile String watched;
    /** Whether the library is released: from VREND to the next VRSTART. */
    static volatile boolean released;

    @Implementation
    protected static void __staticInitializer__() {
        // The libraries are not loaded: this class stands in for them.
    }

    /* Utility */

    @Implementation
    protected static int VRSTART(String path) {
        released = false;
        return 0;
    }

    @Implementation
    protected static void VREND() {
        watched = null;
        released = true;
    }

    /** The first port from the given one up that is free on this machine. */
    @Implementation
    protected static int VRGETPORT(int from) {
        for (int port = from; port < 65536; port++) {
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (IOException e) {
                // in use: try the next one
            }
        }
        return -1;
    }

    /** The phone's address, first octet in the low byte (see ipAddress). */
    @Implementation
    protected static int VRGETIPADDRESS() {
        return ipAddress;
    }

    /** "uuid:" + UDN finds that TV, any other search target finds all TVs. */
    @Implementation
    protected static int VRSEARCH(String target, int timeout, int mx) {
        List<StandInTv> list = found.get();
        list.clear();
        if (released) {
            return -1;
        }
        if (target.startsWith("uuid:")) {
            StandInTv tv = StandInTv.find(target);
            if (tv != null) {
                list.add(tv);
            }
        } else {
            list.addAll(StandInTv.present());
        }
        return list.size();
    }

    @Implementation
    protected static int VRSEARCHONE(String target, int timeout, int mx) {
        return StandInTv.find(target) == null ? -1 : 0;
    }

    @Implementation
    protected static int VRTVNUM() {
        return found.get().size();
    }

    @Implementation
    protected static void VRGETUUIDDATA(int count, String[] data) {
        List<StandInTv> list = found.get();
        for (int i = 0; i < count && i < list.size(); i++) {
            data[i] = list.get(i).udn;
        }
    }

    @Implementation
    protected static String VRGETVENDORPROTOCOL(String udn) {
        StandInTv tv = StandInTv.find(udn);
        return tv == null ? TvMediaServer.description(udn) : tv.description();
    }

    @Implementation
    protected static String VRGETCONTROLURL(String udn) {
        StandInTv tv = StandInTv.find(udn);
        return tv == null ? null : tv.urlBase + "control";
    }

    @Implementation
    protected static String VRGETVENDORURLBASE(String udn) {
        StandInTv tv = StandInTv.find(udn);
        return tv == null ? null : tv.urlBase;
    }

    @Implementation
    protected static void VRBACKGROUNDSEARCHSETPOLLINGTIME(int msec) {
    }

    @Implementation
    protected static int VRBACKGROUNDSEARCHSTART(String target) {
        watched = target;
        return 0;
    }

    @Implementation
    protected static int VRBACKGROUNDSEARCHSTOP() {
        watched = null;
        return 0;
    }

    /** 0 when the TV took the key; -1 when it is gone or refuses that key. */
    @Implementation
    protected static int VRREMOTECONTROLKEY(String urlBase, String key) {
        StandInTv tv = StandInTv.find(urlBase);
        if (tv == null || key.equals(tv.refusedKey)) {
            return -1;
        }
        tv.keep("KEY " + key);
        return 0;
    }

    /* Subscription */

    @Implementation
    protected static String VRGETEVENTSUBURL(String udn) {
        StandInTv tv = StandInTv.find(udn);
        return tv == null ? null : tv.urlBase + "event";
    }

    @Implementation
    protected static String VRGETSERVICELISTEVENTSUBURL(String udn, String serviceId) {
        StandInTv tv = StandInTv.find(udn);
        return tv == null ? null : tv.urlBase + "event/" + serviceId;
    }

    @Implementation
    protected static int VRSTARTSUBSCRIBE(String path, String url) {
        return 0;
    }

    @Implementation
    protected static void VRSTOPSUBSCRIBE(String path) {
    }

    /* Remote: tab screen, key pages, live view lookup */

    /** The TV whose media server the player side browses, set by VRDMPSETCONNECTSERVER. */
    static volatile StandInTv dmpServer;

    /** "vc_app:" + port while the TV's browser app runs, null when it doesn't. */
    @Implementation
    protected static String VRXGETAPPINFO(String urlBase) {
        StandInTv tv = StandInTv.find(urlBase);
        return tv == null || tv.appPort < 0 ? null : "vc_app:" + tv.appPort;
    }

    @Implementation
    protected static int VRDMPINIT() {
        return 0;
    }

    /** Connects the player side to the TV's media server, named by its UDN. */
    @Implementation
    protected static int VRDMPSETCONNECTSERVER(String dmsUdn) {
        for (StandInTv tv : StandInTv.present()) {
            if (dmsUdn != null && dmsUdn.endsWith(tv.udn.replace("-0200-", "-0300-"))) {
                dmpServer = tv;
                return 0;
            }
        }
        return -1;
    }

    @Implementation
    protected static int VRDMPEND() {
        dmpServer = null;
        return 0;
    }

    /**
     * Browses the connected server for the metadata of its live view ("LiveView_1"): the TV's
     * live view item, or no such object (-1) while the TV has none. The rest of its content, and
     * its live view while liveView is null, is the folder tree of TvMediaServer.
     */
    @Implementation
    protected static int VRDMPGETBROWSE(String objectId, String browseFlag, String filter, int start, int count,
            String sort, DmpBrowseRes result) {
        StandInTv tv = dmpServer;
        if (tv == null || !tv.present) {
            return -1;
        }
        if (!"LiveView_1".equals(objectId) || tv.liveView == null) {
            return TvMediaServer.browse(tv, objectId, browseFlag, start, result);
        }
        ReflectionHelpers.setField(result, "mResult", tv.liveView);
        ReflectionHelpers.setField(result, "mNumberReturned", 1);
        ReflectionHelpers.setField(result, "mTotalMatches", 1);
        return 0;
    }

    /* Touchpad, game pad, keyboard */

    /** The library's one command socket: the TV it is open to and on which of its ports. */
    private static volatile StandInTv socketTv;
    private static volatile int socketPort;

    /** A TV listens for touchpad commands one port above its URL base's, for game-pad items two above. */
    private static int commandPort(StandInTv tv, int offset) {
        return Integer.parseInt(tv.urlBase.replaceAll("^http://[^:]*:(\\d+)/.*$", "$1")) + offset;
    }

    /** The TV's touchpad port, while it has VR_VECTOR. */
    @Implementation
    protected static String VRXGETVECTORINFO(String urlBase) {
        StandInTv tv = StandInTv.find(urlBase);
        return tv == null || !tv.has("VR_VECTOR") ? null : String.valueOf(commandPort(tv, 1));
    }

    /** The TV's game-pad port, while it has VR_GPAD. */
    @Implementation
    protected static String VRXGETGAMEPADINFO(String urlBase) {
        StandInTv tv = StandInTv.find(urlBase);
        return tv == null || !tv.has("VR_GPAD") ? null : String.valueOf(commandPort(tv, 2));
    }

    /** 0 when a TV on the network listens on that host and port, -1 otherwise. */
    @Implementation
    protected static int VROPENSOCKET(String host, int port) {
        socketTv = null;
        for (StandInTv tv : StandInTv.present()) {
            if (tv.urlBase.startsWith("http://" + host + ":")
                    && (port == commandPort(tv, 1) && tv.has("VR_VECTOR") || port == commandPort(tv, 2) && tv.has("VR_GPAD"))) {
                socketTv = tv;
                socketPort = port;
                return 0;
            }
        }
        return -1;
    }

    @Implementation
    protected static void VRCLOSESOCKET() {
        socketTv = null;
    }

    /** Hands the command to the TV the socket is open to, when that is its port for such commands. */
    private static int sendOnSocket(int offset, String command) {
        StandInTv tv = socketTv;
        if (tv == null || StandInTv.find(tv.udn) != tv || socketPort != commandPort(tv, offset)) {
            return -1;
        }
        tv.keep(command);
        return 0;
    }

    @Implementation
    protected static int VRCURSOLTAP(int taps, int fingers, int sec, int nsec) {
        return sendOnSocket(1, "TAP " + taps + " " + fingers);
    }

    @Implementation
    protected static int VRCURSOLSWIPE(int x, int y, int fingers, int sec, int nsec) {
        return sendOnSocket(1, "SWIPE " + x + " " + y + " " + fingers);
    }

    @Implementation
    protected static int VRCURSOLPINCH(int scale, int sec, int nsec) {
        return sendOnSocket(1, "PINCH " + scale);
    }

    @Implementation
    protected static int VRCURSOLCLICK(int level, int sec, int nsec) {
        return sendOnSocket(1, "CLICK " + level);
    }

    @Implementation
    protected static int VRGAMEPADITEM(int buttons, int directions) {
        return sendOnSocket(2, "GAMEPAD " + buttons + " " + directions);
    }

    /** Text typed for the TV's text field: the TV's handle (its URL base) first, then the text. */
    @Implementation
    protected static void VRXSENDSTRING(String urlBase, String text) {
        StandInTv tv = StandInTv.find(urlBase);
        if (tv != null) {
            tv.keep("TEXT " + text);
        }
    }

    /* Browser */

    /** Starts the TV's browser app: the port it takes URLs on, or null when the TV is gone. */
    @Implementation
    protected static String VRXLAUNCHAPP(String urlBase, int proc) {
        StandInTv tv = StandInTv.find(urlBase);
        if (tv == null) {
            return null;
        }
        tv.browser.start();
        return String.valueOf(tv.appPort);
    }

    /** Opens the phone's port for the TV's app to connect to: its handle. */
    @Implementation
    protected static int VROPENPORT(int port) {
        return TvBrowser.open(port);
    }

    /** Tells the TV's app on appPort to connect to the phone's "<ip>:<port>". */
    @Implementation
    protected static String VRXCONNECTAPP(String urlBase, String appPort, String address) {
        StandInTv tv = StandInTv.find(urlBase);
        return tv == null ? null : tv.browser.connect(appPort, address);
    }

    /** Takes the connection the TV's app made to the port: its handle, or -1 when none came. */
    @Implementation
    protected static int VRACCEPTPORT(int port) {
        return TvBrowser.accept(port);
    }

    /** Sends a URL to the connected app, which shows it: 0, or -1 when it is not there. */
    @Implementation
    protected static int VRSENDURL(int port, int connection, String url) {
        return TvBrowser.send(connection, url);
    }

    /** The page the connected app shows, or null when it is not there. */
    @Implementation
    protected static String VRRECVURL(int port, int connection) {
        return TvBrowser.receive(connection);
    }

    @Implementation
    protected static void VRCLOSEPORT(int port, int connection) {
        TvBrowser.close(port, connection);
    }

    /* TV gone and back, network changes */

    /**
     * The phone's address on the network: loopback. A run that stands for a network change sets
     * another one (and sends the connectivity broadcast); StandInTv.setPresent stands for a
     * TV that leaves and returns.
     */
    public static volatile int ipAddress = 0x0100007f;

    /* Phone media on the TV: renderer and the phone's server */

    /** The phone's own media server: the port it was initialised with, and the server once started. */
    private static volatile int dmsPort = -1;
    private static volatile StandInMediaServer dms;
    /** Whether the DMC is initialised, and the renderer it is connected to. */
    private static volatile boolean dmc;
    private static volatile StandInRenderer dmr;

    /** A server that is running keeps running on its port when initialised again. */
    @Implementation
    protected static int VRDMSINIT(int port, String friendlyName, String manufacturer, String modelName) {
        if (dms == null) {
            dmsPort = port;
        }
        return 0;
    }

    @Implementation
    protected static int VRDMSSTARTSERVER(String resourcePath, String physicalPath, String protocolCsv,
            String physicalDrive, String userName) {
        if (dms == null) {
            try {
                dms = new StandInMediaServer("127.0.0.1", dmsPort);
            } catch (IOException | IllegalArgumentException e) {
                return -1;
            }
        }
        return 0;
    }

    @Implementation
    protected static int VRDMSSTOPSERVER() {
        if (dms != null) {
            dms.stop();
            dms = null;
        }
        return 0;
    }

    @Implementation
    protected static int VRDMSTERMINATE() {
        dmsPort = -1;
        return 0;
    }

    /** The URL that serves the file, or "error", "content_unknown" (no media type), "content_max". */
    @Implementation
    protected static String VRDMSADDCONTENTS(String objectId, String filename, String folderName, int useTranscode) {
        StandInMediaServer server = dms;
        if (server == null || !new java.io.File(objectId).isFile()) {
            return "error";
        }
        if (StandInMediaStore.mimeOf(objectId) == null) {
            return "content_unknown";
        }
        String url = server.add(new java.io.File(objectId), filename == null ? null : new java.io.File(filename));
        return url == null ? "content_max" : url;
    }

    @Implementation
    protected static int VRDMSREMOVECONTENTS(String objectId) {
        StandInMediaServer server = dms;
        return server != null && server.remove(new java.io.File(objectId)) ? 0 : -1;
    }

    @Implementation
    protected static int VRDMCINIT(int rendererType) {
        dmc = true;
        return 0;
    }

    @Implementation
    protected static int VRDMCTERMINATE() {
        dmc = false;
        dmr = null;
        return 0;
    }

    @Implementation
    protected static int VRDMCSETCONNECTRNDERER(String uuid) {
        StandInTv tv = StandInRenderer.find(uuid);
        if (!dmc || tv == null) {
            return -1;
        }
        dmr = StandInRenderer.of(tv);
        return 0;
    }

    /** The connected renderer while the DMC runs and its TV is on the network. */
    private static StandInRenderer dmr() {
        StandInRenderer renderer = dmr;
        return dmc && renderer != null && renderer.tv.present ? renderer : null;
    }

    @Implementation
    protected static int VRDMCGETPROTOCOLINFO(int time, com.zennolor.pavc.viera.jni.DmcProtocolInfoRes res) {
        StandInRenderer renderer = dmr();
        if (renderer == null) {
            return -1;
        }
        org.robolectric.util.ReflectionHelpers.setField(res, "source", "");
        org.robolectric.util.ReflectionHelpers.setField(res, "sink", renderer.sinkInfo());
        return 0;
    }

    @Implementation
    protected static int VRDMCSETAVTRANSPORTURI(int time, int instanceId, String currentUri, String currentUriMetaData) {
        StandInRenderer renderer = dmr();
        return renderer == null ? -1 : renderer.setUri(currentUri, currentUriMetaData);
    }

    @Implementation
    protected static int VRDMCPLAY(int time, int instanceId, String speed) {
        StandInRenderer renderer = dmr();
        return renderer == null ? -1 : renderer.play(speed);
    }

    @Implementation
    protected static int VRDMCPAUSE(int time, int instanceId) {
        StandInRenderer renderer = dmr();
        return renderer == null ? -1 : renderer.pause();
    }

    @Implementation
    protected static int VRDMCSTOP(int time, int instanceId) {
        StandInRenderer renderer = dmr();
        return renderer == null ? -1 : renderer.stop();
    }

    @Implementation
    protected static int VRDMCSEEK(int time, int instanceId, String unit, String target) {
        StandInRenderer renderer = dmr();
        return renderer == null ? -1 : renderer.seek(unit, target);
    }

    @Implementation
    protected static int VRDMCGETTRANSPORTINFO(int time, long instanceId, com.zennolor.pavc.viera.jni.DmcTransportInfoRes res) {
        StandInRenderer renderer = dmr();
        if (renderer == null) {
            return -1;
        }
        renderer.transportInfo(res);
        return 0;
    }

    @Implementation
    protected static int VRDMCGETPOSITIONINFO(int time, long instanceId, com.zennolor.pavc.viera.jni.DmcPositionInfoRes res) {
        StandInRenderer renderer = dmr();
        if (renderer == null) {
            return -1;
        }
        renderer.positionInfo(res);
        return 0;
    }

    @Implementation
    protected static int VRDMCGETMEDIAINFO(int time, long instanceId, com.zennolor.pavc.viera.jni.DmcMediaInfoRes res) {
        StandInRenderer renderer = dmr();
        if (renderer == null) {
            return -1;
        }
        renderer.mediaInfo(res);
        return 0;
    }

    @Implementation
    protected static int VRDMCGETVOLUME(int time, String channel) {
        StandInRenderer renderer = dmr();
        return renderer == null ? -1 : renderer.volume();
    }

    @Implementation
    protected static int VRDMCSETVOLUME(int time, String channel, int volume) {
        StandInRenderer renderer = dmr();
        return renderer == null ? -1 : renderer.setVolume(channel, volume);
    }


    /* TV server media on the phone */

    @Implementation
    protected static int VRDMPSETPORT(int port) {
        return TvMediaServer.setPort(port);
    }

    @Implementation
    protected static int VRDMPSETPLAYCONTENT(String mediaUrl, String mediaTitle) {
        return TvMediaServer.play(mediaUrl);
    }

    @Implementation
    protected static int VRDMPSETCONTENTBYTE(long contentByte) {
        TvMediaServer.contentBytes = contentByte;
        return 0;
    }

    @Implementation
    protected static int VRDMPSEEK(long position, char type) {
        TvMediaServer.seekMillis = position;
        return 0;
    }

    @Implementation
    protected static int VRDMPSTOP() {
        return TvMediaServer.stop();
    }
}
