package com.zennolor.pavc.viera.stubs;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the TVs on the home network (a device, not rebuilt here). Each TV has a UDN, a
 * friendly name, a region (X_KEY_TYPE) and capabilities (X_NRCCAP); it keeps every command it
 * receives, in order, for anyone to read back.
 *
 * Which TVs exist is set from outside with the system property "tvs", entries separated by ';',
 * each "friendly name/key type[/capability,capability...]", for example
 * -Dtvs="Living Room/US-1/VR_POWER,VR_VECTOR;Kitchen/JP-1". Tests call {@link #set}.
 */
public final class StandInTv {

    static final List<StandInTv> tvs = Collections.synchronizedList(new ArrayList<StandInTv>());

    public final String udn;
    public final String name;
    public final String keyType;
    public final String caps;
    public final String urlBase;
    /** Every command received, as "NAME arg arg...", such as "KEY NRC_POWER-ONOFF". */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Whether the TV answers on the network. */
    public volatile boolean present = true;
    /** A key that the TV answers with an error. */
    public volatile String refusedKey;
    /** The port of the TV's browser app while it runs, -1 when it doesn't. */
    public volatile int appPort = -1;
    /** The DIDL-Lite item of the live view on the TV's media server, null while it has none. */
    public volatile String liveView;
    /** The page the TV's browser app shows, and the link the phone makes to the app. */
    public final TvBrowser browser;

    StandInTv(int index, String name, String keyType, String caps) {
        this.udn = String.format("4d454930-0200-1000-8001-%012x", index + 1);
        this.name = name;
        this.keyType = keyType;
        this.caps = caps;
        this.urlBase = "http://localhost:" + (55000 + index) + "/nrc/";
        this.browser = new TvBrowser(this);
    }

    static {
        set(System.getProperty("tvs", ""));
    }

    /** Replaces the TVs with those the text lists, in the form of the "tvs" property. */
    public static void set(String list) {
        tvs.clear();
        for (String entry : list.split(";")) {
            if (entry.trim().length() > 0) {
                String[] parts = entry.split("/");
                tvs.add(new StandInTv(tvs.size(), parts[0], parts[1], parts.length > 2 ? parts[2] : null));
            }
        }
    }

    public static StandInTv get(int index) {
        return tvs.get(index);
    }

    /**
     * The TV with this UDN ("uuid:" or not) or this URL base, if it is on the network and the
     * library, not released, reaches it.
     */
    static StandInTv find(String id) {
        if (id == null || ShadowDLNAConnect.released) {
            return null;
        }
        String bare = id.startsWith("uuid:") ? id.substring(5) : id;
        synchronized (tvs) {
            for (StandInTv tv : tvs) {
                if (tv.present && (tv.udn.equals(bare) || tv.urlBase.equals(id))) {
                    return tv;
                }
            }
        }
        return null;
    }

    /** The TVs on the network, while the library, not released, reaches them. */
    static List<StandInTv> present() {
        List<StandInTv> found = new ArrayList<StandInTv>();
        synchronized (tvs) {
            for (StandInTv tv : tvs) {
                if (tv.present && !ShadowDLNAConnect.released) {
                    found.add(tv);
                }
            }
        }
        return found;
    }

    /** The device description that the library hands over for this TV. */
    String description() {
        return "<?xml version=\"1.0\"?>\n<root><device>"
                + "<friendlyName>" + name + "</friendlyName>"
                + "<UDN>uuid:" + udn + "</UDN>"
                + "<X_VERSION>NRC-4.00</X_VERSION>"
                + "<X_DEVICE_TYPE>TV</X_DEVICE_TYPE>"
                + "<X_KEY_TYPE>" + keyType + "</X_KEY_TYPE>"
                + (caps == null ? "" : "<X_NRCCAP>" + caps + "</X_NRCCAP>")
                + "<X_DMRUDN>uuid:" + udn.replace("-0200-", "-0100-") + "</X_DMRUDN>"
                + "<X_DMSUDN>uuid:" + udn.replace("-0200-", "-0300-") + "</X_DMSUDN>"
                + "</device></root>";
    }

    boolean has(String cap) {
        return caps != null && (',' + caps + ',').contains(',' + cap + ',');
    }

    void keep(String command) {
        received.add(command);
    }

    /** The commands received whose name is the given one, with the name taken off. */
    public List<String> received(String name) {
        List<String> found = new ArrayList<String>();
        synchronized (received) {
            for (String command : received) {
                if (command.startsWith(name + " ")) {
                    found.add(command.substring(name.length() + 1));
                }
            }
        }
        return found;
    }

    /** Sends one of the TV's evented values on a subscription ("nrc", "dms"...), as the library does. */
    public void send(String path, String name, String value) {
        callback("notify_callback", ClassParameter.from(String.class, path), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, "<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><"
                        + name + ">" + value + "</" + name + "></e:property></e:propertyset>"),
                ClassParameter.from(int.class, 0));
    }

    /**
     * The TV leaves the network or comes back. Leaving with a byebye announces it through the
     * library's SSDP callback; otherwise the library's background search, if it watches this TV,
     * reports it gone or back.
     */
    public void setPresent(boolean on, boolean byebye) {
        present = on;
        if (!on && byebye) {
            callback("ssdp_callback", ClassParameter.from(int.class, 1), ClassParameter.from(String.class, udn));
        } else if (("uuid:" + udn).equals(ShadowDLNAConnect.watched)) {
            callback("notify_background_search_callback", ClassParameter.from(String.class, udn),
                    ClassParameter.from(int.class, on ? 1 : 0));
        }
    }

    /** Calls one of the library's callbacks into DLNAConnect on the main thread, as the library does. */
    static void callback(final String method, final ClassParameter<?>... args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                ReflectionHelpers.callStaticMethod(ReflectionHelpers.loadClass(
                        StandInTv.class.getClassLoader(), "com.zennolor.pavc.viera.jni.DLNAConnect"), method, args);
            }
        });
    }
}
