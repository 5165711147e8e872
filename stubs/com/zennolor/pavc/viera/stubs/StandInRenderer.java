/*
 * Fetches the whole body at SetAVTransportURI and plays only on the device's clock, not from a
 * stream; durations come only from WAV and MP4 headers, so other items count as 0 long and never
 * stop by themselves. Each change goes out at once as a LastChange event through the library's
 * callback, where UPnP moderates LastChange to at most one event per 0.2 s.
 */
package com.zennolor.pavc.viera.stubs;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for a TV's media renderer (its DMR). Given a URL it fetches it over HTTP, takes it
 * when its sink lists the MIME type served, and reads its duration from the bytes; it plays,
 * pauses, stops and seeks it on the device's clock, stops at its end, and keeps its volume and
 * mute. Each change goes to subscribers as the UPnP events "dmr_transport_state" (AVTransport
 * LastChange) and "dmr_volume" (RenderingControl LastChange) through the library's
 * notify_callback. The commands it takes are kept in its TV's {@code received}, as
 * "SETAVTRANSPORTURI url", "PLAY speed", "PAUSE", "STOP", "SEEK unit target", "SETVOLUME channel
 * volume". The TV can also be set playing an item of another media server on the network
 * ({@link #playFromOtherServer}).
 */
public final class StandInRenderer {

    private static final Map<StandInTv, StandInRenderer> renderers = new IdentityHashMap<StandInTv, StandInRenderer>();
    /** Another media server on the network, started for the first item the TV plays from it. */
    private static StandInMediaServer otherServer;
    private static int cseq;

    public final StandInTv tv;
    /** The MIME types the TV plays, as its sink lists them. */
    public volatile List<String> sink = Arrays.asList("video/mp4", "video/mpeg", "image/jpeg", "audio/mpeg",
            "audio/L16", "audio/mp4");

    private String uri = "";
    private String metadata = "";
    private String state = "NO_MEDIA_PRESENT";
    private byte[] content;
    private long duration;
    /** Position at {@code since}, and the speed it moves at while playing. */
    private long position;
    private long since;
    private int speed = 1;
    private int volume = 20;
    private boolean mute;

    private StandInRenderer(StandInTv tv) {
        this.tv = tv;
    }

    public static synchronized StandInRenderer of(StandInTv tv) {
        StandInRenderer renderer = renderers.get(tv);
        if (renderer == null) {
            renderer = new StandInRenderer(tv);
            renderers.put(tv, renderer);
        }
        return renderer;
    }

    /** The TV on the network whose renderer has this UDN ("uuid:" or not). */
    static StandInTv find(String dmrUdn) {
        if (dmrUdn == null) {
            return null;
        }
        String bare = dmrUdn.startsWith("uuid:") ? dmrUdn.substring(5) : dmrUdn;
        for (StandInTv tv : StandInTv.present()) {
            if (tv.udn.replace("-0200-", "-0100-").equals(bare)) {
                return tv;
            }
        }
        return null;
    }

    public synchronized String state() {
        update();
        return state;
    }

    public synchronized String uri() {
        return uri;
    }

    /** The bytes fetched from the current URI. */
    public synchronized byte[] content() {
        return content;
    }

    /** The position in ms. */
    public synchronized long position() {
        update();
        return now();
    }

    public synchronized int volume() {
        return volume;
    }

    public synchronized boolean mute() {
        return mute;
    }

    /** The sink as GetProtocolInfo gives it. */
    synchronized String sinkInfo() {
        StringBuilder out = new StringBuilder();
        for (String mime : sink) {
            out.append(out.length() > 0 ? "," : "").append("http-get:*:").append(mime).append(":*");
        }
        return out.toString();
    }

    /** SetAVTransportURI: 0, or -1 when the URL can't be fetched or its type is not in the sink. */
    synchronized int setUri(String url, String meta) {
        tv.keep("SETAVTRANSPORTURI " + url);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            String mime = conn.getContentType();
            if (conn.getResponseCode() != 200 || mime == null || !sink.contains(mime)) {
                return -1;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                in.transferTo(bytes);
            }
            content = bytes.toByteArray();
            duration = StandInMediaStore.info(url, Arrays.copyOf(content, Math.min(content.length, 4096)))[0];
        } catch (IOException e) {
            return -1;
        }
        uri = url;
        metadata = meta == null ? "" : meta;
        position = 0;
        change("STOPPED");
        return 0;
    }

    synchronized int play(String playSpeed) {
        tv.keep("PLAY " + playSpeed);
        update();
        if (uri.length() == 0) {
            return -1;
        }
        position = now();
        since = SystemClock.uptimeMillis();
        speed = Integer.parseInt(playSpeed);
        change("PLAYING");
        return 0;
    }

    synchronized int pause() {
        tv.keep("PAUSE");
        update();
        if (!state.equals("PLAYING")) {
            return -1;
        }
        position = now();
        change("PAUSED_PLAYBACK");
        return 0;
    }

    synchronized int stop() {
        tv.keep("STOP");
        update();
        position = 0;
        if (uri.length() > 0) {
            change("STOPPED");
        }
        return 0;
    }

    /** Seek by REL_TIME "H:MM:SS"; -1 for other units or with no media. */
    synchronized int seek(String unit, String target) {
        tv.keep("SEEK " + unit + " " + target);
        update();
        if (!unit.equals("REL_TIME") || uri.length() == 0) {
            return -1;
        }
        position = Math.min(millis(target), duration);
        since = SystemClock.uptimeMillis();
        return 0;
    }

    synchronized int setVolume(String channel, int value) {
        tv.keep("SETVOLUME " + channel + " " + value);
        volume = Math.max(0, Math.min(100, value));
        volumeEvent();
        return 0;
    }

    /** The TV's own remote sets the volume or mute. */
    public synchronized void setVolumeOnTv(int value, boolean muted) {
        volume = value;
        mute = muted;
        volumeEvent();
    }

    /**
     * Makes the TV play an item of another media server on the network, as another controller
     * would: the file is served on loopback as "localhost" with the thumbnail (a JPEG, or null)
     * at its URL + "-t", and its metadata gives the title and MIME type. Returns its URL.
     */
    public String playFromOtherServer(File file, File thumbnail, String title) throws IOException {
        synchronized (StandInRenderer.class) {
            if (otherServer == null) {
                otherServer = new StandInMediaServer("localhost", 0);
            }
        }
        String url = otherServer.add(file, thumbnail);
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><item id=\"1\" parentID=\"0\" restricted=\"1\">"
                + "<dc:title>" + title + "</dc:title><res protocolInfo=\"http-get:*:"
                + StandInMediaServer.dlnaMime(file.getName()) + ":*\">" + url + "</res></item></DIDL-Lite>";
        synchronized (this) {
            if (setUri(url, didl) < 0 || play("1") < 0) {
                throw new IOException("the TV does not play " + file);
            }
        }
        return url;
    }

    /** Fills a DmcTransportInfoRes. */
    synchronized void transportInfo(Object res) {
        update();
        ReflectionHelpers.setField(res, "mCurrentTransportState", state);
        ReflectionHelpers.setField(res, "mCurrentTransportStatus", "OK");
        ReflectionHelpers.setField(res, "mCurrentSpeed", String.valueOf(speed));
    }

    /** Fills a DmcPositionInfoRes. */
    synchronized void positionInfo(Object res) {
        update();
        ReflectionHelpers.setField(res, "Track", uri.length() > 0 ? 1 : 0);
        ReflectionHelpers.setField(res, "TrackDuration", time(duration));
        ReflectionHelpers.setField(res, "TrackURI", uri);
        ReflectionHelpers.setField(res, "TrackMetaData", metadata);
        ReflectionHelpers.setField(res, "RelTime", time(now()));
        ReflectionHelpers.setField(res, "AbsTime", "NOT_IMPLEMENTED");
        ReflectionHelpers.setField(res, "RelCount", "2147483647");
        ReflectionHelpers.setField(res, "AbsCount", "2147483647");
    }

    /** Fills a DmcMediaInfoRes. */
    synchronized void mediaInfo(Object res) {
        ReflectionHelpers.setField(res, "mTrack", uri.length() > 0 ? 1 : 0);
        ReflectionHelpers.setField(res, "mDuration", time(duration));
        ReflectionHelpers.setField(res, "mCurrentUri", uri);
        ReflectionHelpers.setField(res, "mCurrentUriMetaData", metadata);
        ReflectionHelpers.setField(res, "mNextUri", "");
        ReflectionHelpers.setField(res, "mNextUriMetaData", "");
    }

    /** The position now, on the device's clock. */
    private long now() {
        if (!state.equals("PLAYING")) {
            return position;
        }
        long at = position + (SystemClock.uptimeMillis() - since) * speed;
        return Math.max(0, duration > 0 ? Math.min(at, duration) : at);
    }

    /** A timed item that has played to its end stops there. */
    private void update() {
        if (state.equals("PLAYING") && duration > 0 && now() >= duration) {
            position = duration;
            change("STOPPED");
        }
    }

    private void change(String newState) {
        state = newState;
        String actions = "Play,Stop,Pause,Seek" + (duration > 0 ? ",X_DLNA_PS=-16\\,-8\\,-4\\,-2\\,2\\,4\\,8\\,16" : "");
        event("dmr_transport_state", "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"0\">"
                + "<TransportState val=\"" + state + "\"/><CurrentTrackURI val=\"" + escape(uri) + "\"/>"
                + "<CurrentTransportActions val=\"" + actions + "\"/>"
                + "<AVTransportURIMetaData val=\"" + escape(metadata) + "\"/></InstanceID></Event>");
    }

    private void volumeEvent() {
        event("dmr_volume", "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/RCS/\"><InstanceID val=\"0\">"
                + "<Volume channel=\"Master\" val=\"" + volume + "\"/><Mute channel=\"Master\" val=\""
                + (mute ? 1 : 0) + "\"/></InstanceID></Event>");
    }

    /** A LastChange event as the library hands it over: the event XML escaped in a property set. */
    private void event(String path, String lastChange) {
        if (!tv.present) {
            return;
        }
        String xml = "<e:propertyset xmlns:e=\"urn:schemas-upnp-org:event-1-0\"><e:property><LastChange>"
                + escape(lastChange) + "</LastChange></e:property></e:propertyset>";
        StandInTv.callback("notify_callback", ClassParameter.from(String.class, path), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, xml), ClassParameter.from(int.class, cseq++));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    static long millis(String time) {
        long ms = 0;
        for (String part : time.split(":")) {
            ms = ms * 60 + Long.parseLong(part.trim());
        }
        return ms * 1000;
    }
}
