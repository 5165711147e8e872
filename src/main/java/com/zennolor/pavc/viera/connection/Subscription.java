/*
 * Pairs a notify path, used to match incoming events, with the sub path passed to the native
 * subscribe call.
 */
package com.zennolor.pavc.viera.connection;

public final class Subscription {
    private String path;
    private String subPath;

    public Subscription(String path, String subPath) {
        this.path = path;
        this.subPath = subPath;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getSubPath() {
        return this.subPath;
    }
}
