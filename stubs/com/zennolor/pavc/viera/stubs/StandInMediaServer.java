/*
 * Serves shared files from a JDK HttpServer, each whole in one 200 response (404 when unknown or
 * gone), with every thumbnail typed image/jpeg.
 */
package com.zennolor.pavc.viera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the HTTP side of a media server on the home network: the files it shares, each at
 * its own URL on loopback, with the file's bytes and MIME type, and at that URL + "-t" its
 * thumbnail (a JPEG file given with it). The phone's own server (the library's VRDMS* calls)
 * and another server whose item the TV plays are both of this kind.
 */
public final class StandInMediaServer {

    /** How many files one server shares at most, as the library's server. */
    static final int MAX = 1000;

    private final HttpServer http;
    private final String base;
    /** Shared path -> { file, thumbnail or null }, by the URL path that serves it. */
    private final Map<String, File[]> served = new LinkedHashMap<String, File[]>();
    private int next = 1;

    /** A server on the loopback interface at this port (0: any free one), named by host in URLs. */
    public StandInMediaServer(String host, int port) throws IOException {
        // Bound to loopback only, so, unlike a media server on the home network, no other device
        // can fetch from it.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.start();
        base = "http://" + host + ":" + http.getAddress().getPort();
    }

    /** Shares the file (again at the same URL when shared already): its URL, or null when full. */
    public synchronized String add(File file, File thumbnail) {
        for (Map.Entry<String, File[]> e : served.entrySet()) {
            if (e.getValue()[0].equals(file)) {
                e.getValue()[1] = thumbnail;
                return base + e.getKey();
            }
        }
        if (served.size() >= MAX) {
            return null;
        }
        String name = file.getName();
        String path = "/content/" + next++ + name.substring(name.lastIndexOf('.'));
        served.put(path, new File[] { file, thumbnail });
        return base + path;
    }

    /** Stops sharing the file; false when it was not shared. */
    public synchronized boolean remove(File file) {
        return served.values().removeIf(f -> f[0].equals(file));
    }

    public synchronized void clear() {
        served.clear();
    }

    public void stop() {
        http.stop(0);
    }

    /** The MIME type a DLNA server gives a file: its own, and audio/L16 for WAV (LPCM). */
    public static String dlnaMime(String name) {
        String mime = StandInMediaStore.mimeOf(name);
        return "audio/x-wav".equals(mime) ? "audio/L16" : mime;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean thumb = path.endsWith("-t");
        File[] entry;
        synchronized (this) {
            entry = served.get(thumb ? path.substring(0, path.length() - 2) : path);
        }
        File file = entry == null ? null : entry[thumb ? 1 : 0];
        if (file == null || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String mime = thumb ? "image/jpeg" : dlnaMime(file.getName());
        exchange.getResponseHeaders().set("Content-Type", mime);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
