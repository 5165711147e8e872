package com.zennolor.pavc.viera.stubs;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for a TV's own web browser app and the link the library makes to it: whether the app
 * runs, the port it takes URLs on, and the page it shows. The phone opens a port, tells the app
 * to connect back to it, and accepts that connection; a URL sent over it becomes the app's page
 * and is kept by the TV as "URL <url>", and asked for its page, the app hands that back. Each
 * start or stop is told to the phone as the TV does, through the "nrc" event's X_AppInfo.
 */
public final class TvBrowser {

    /** The resource id that the TV's events give its browser app. */
    static final String APP_INFO = "vc_app:browser:resource_id=1063";

    /** The phone's open ports. */
    private static final Set<Integer> open = ConcurrentHashMap.newKeySet();
    /** The TV that has connected to each open port. */
    private static final Map<Integer, StandInTv> connected = new ConcurrentHashMap<Integer, StandInTv>();
    /** Accepted connections, by handle. */
    private static final Map<Integer, StandInTv> connections = new ConcurrentHashMap<Integer, StandInTv>();

    private final StandInTv tv;
    /** The port the app takes URLs on. */
    public final int port;
    public volatile boolean running;
    /** The page the app shows. */
    public volatile String page;

    TvBrowser(StandInTv tv) {
        this.tv = tv;
        this.port = 1000 + Integer.parseInt(tv.urlBase.replaceAll("^.*:(\\d+)/.*$", "$1"));
        this.page = tv.urlBase.replace("/nrc/", "/browser/home.html");
    }

    /** The app comes up on the TV, and the TV tells the phone. */
    public void start() {
        running = true;
        tell(APP_INFO);
    }

    /** The app is closed on the TV, and the TV tells the phone. */
    public void stop() {
        running = false;
        tell("tv");
    }

    private void tell(String appInfo) {
        String event = "<?xml version=\"1.0\"?><propertyset><property><X_AppInfo>" + appInfo
                + "</X_AppInfo></property></propertyset>";
        StandInTv.callback("notify_callback", ClassParameter.from(String.class, "nrc"), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, event), ClassParameter.from(int.class, 0));
    }

    /** "<app>:<port>" while the app runs, else null. */
    String info() {
        return running ? "browser:" + port : null;
    }

    /** The app connects to the phone's address "<ip>:<port>"; null when it can't. */
    String connect(String appPort, String address) {
        int phonePort = Integer.parseInt(address.substring(address.lastIndexOf(':') + 1));
        if (!running || !appPort.equals(String.valueOf(port)) || !open.contains(phonePort)) {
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

    /** The phone takes the connection a TV made to the port: its handle, or -1. */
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
        if (to == null || !to.browser.running) {
            return -1;
        }
        to.keep("URL " + url);
        to.browser.page = url;
        return 0;
    }

    static String receive(int connection) {
        StandInTv from = connections.get(connection);
        return from == null || !from.browser.running ? null : from.browser.page;
    }

    static void close(int handle, int connection) {
        open.remove(handle);
        connected.remove(handle);
        connections.remove(connection);
    }
}
