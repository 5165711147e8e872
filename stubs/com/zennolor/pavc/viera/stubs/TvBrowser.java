package com.zennolor.pavc.viera.stubs;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a TV's own web browser app, as far as the phone reaches it: the app runs while the
 * TV's appPort is set, and shows a page. The phone opens a port, tells the app to connect back to
 * it, and accepts that connection; a URL sent over it becomes the app's page and is kept by the
 * TV as "URL <url>", and asked for its page, the app hands that back. Each start or stop is told
 * to the phone as the TV does, in the "nrc" event's X_AppInfo.
 */
public final class TvBrowser {

    /** The phone's open ports. */
    private static final Set<Integer> open = ConcurrentHashMap.newKeySet();
    /** The TV whose app has connected to each open port. */
    private static final Map<Integer, StandInTv> connected = new ConcurrentHashMap<Integer, StandInTv>();
    /** Accepted connections, by handle. */
    private static final Map<Integer, StandInTv> connections = new ConcurrentHashMap<Integer, StandInTv>();

    private final StandInTv tv;
    /** The page the app shows. */
    public volatile String page;

    TvBrowser(StandInTv tv) {
        this.tv = tv;
        this.page = tv.urlBase.replace("/nrc/", "/browser/home.html");
    }

    /** The app comes up on the TV, and the TV tells the phone. */
    public void start() {
        tv.appPort = Integer.parseInt(tv.urlBase.replaceAll("^.*:(\\d+)/.*$", "$1")) + 1000;
        tv.send("nrc", "X_AppInfo", "vc_app:browser:resource_id=1063");
    }

    /** The app is closed on the TV, and the TV tells the phone. */
    public void stop() {
        tv.appPort = -1;
        tv.send("nrc", "X_AppInfo", "tv");
    }

    /** The app on appPort connects to the phone's "<ip>:<port>"; null when it can't. */
    String connect(String appPort, String address) {
        int phonePort = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        if (tv.appPort < 0 || !appPort.equals(String.valueOf(tv.appPort)) || !open.contains(phonePort)) {
            return null;
        }
        connected.put(phonePort, tv);
        return "OK";
    }

    /** The phone opens a port: its handle. */
    static int open(int phonePort) {
        open.add(phonePort);
        return phonePort;
    }

    /** The phone takes the connection an app made to the port: its handle, or -1. */
    static int accept(int handle) {
        StandInTv from = connected.get(handle);
        if (from == null) {
            return -1;
        }
        int connection = handle + 100000;
        connections.put(connection, from);
        return connection;
    }

    static int send(int connection, String url) {
        StandInTv to = connections.get(connection);
        if (to == null || to.appPort < 0) {
            return -1;
        }
        to.keep("URL " + url);
        to.browser.page = url;
        return 0;
    }

    static String receive(int connection) {
        StandInTv from = connections.get(connection);
        return from == null || from.appPort < 0 ? null : from.browser.page;
    }

    static void close(int handle, int connection) {
        open.remove(handle);
        connected.remove(handle);
        connections.remove(connection);
    }
}
