package com.zennolor.pavc.viera.stubs;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library (tvconnect, wrapper-main) behind jni/DLNAConnect: a Robolectric
 * shadow of its static natives. Searches find the {@link StandInTv}s on the network, and every
 * command is handed to the TV it is meant for, which keeps it. Results go back as the library's
 * return values (0 or more for success) and through DLNAConnect's callbacks on the main thread.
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

    @Implementation
    protected static void __staticInitializer__() {
        // The libraries are not loaded: this class stands in for them.
    }

    /* Utility */

    @Implementation
    protected static int VRSTART(String path) {
        return 0;
    }

    @Implementation
    protected static void VREND() {
        watched = null;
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

    /** The loopback address, first octet in the low byte. */
    @Implementation
    protected static int VRGETIPADDRESS() {
        return 0x0100007f;
    }

    /** "uuid:" + UDN finds that TV, any other search target finds all TVs. */
    @Implementation
    protected static int VRSEARCH(String target, int timeout, int mx) {
        List<StandInTv> list = found.get();
        list.clear();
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

    /* Remote: tab screen, key pages, live view lookup (issue 3) */

    /* Touchpad, game pad, keyboard (issue 4) */

    /* Browser (issue 5) */

    /* TV gone and back, network changes (issue 6) */

    /* Phone media on the TV: renderer and the phone's server (issue 7) */

    /* TV server media on the phone (issue 8) */

    @Implementation
    protected static int VRDMPGETBROWSE(String objectId, String browseFlag, String filter, int startIndex,
            int requestedCount, String sortCriteria, com.zennolor.pavc.viera.jni.DmpBrowseRes browse) {
        return TvMediaServer.browse(objectId, browseFlag, startIndex, browse);
    }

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
