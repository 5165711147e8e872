package com.zennolor.pavc.viera.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zennolor.pavc.viera.common.DidlParser;
import com.zennolor.pavc.viera.jni.DmpBrowseRes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the TV's media server (its DMS, which the phone browses) and for the library's
 * DLNA player side (the loopback stream that the phone's MediaPlayer plays).
 *
 * The server shares a folder tree that the run chooses: {@link #share} or -Dtvmedia=FOLDER. It
 * belongs to the TVs with VR_DMS, VR_VGADMS, VR_MEDIADMS or VR_720PDMS. Folders are containers
 * and files items, with the path inside the tree as id ("0" is the top). An item is described
 * from its file (MIME type from the name, size, date, an image's resolution and a JPEG_TN
 * thumbnail) and from an optional FILE.properties beside it: title, duration and resume (H:MM:SS),
 * resolution (WxH; 640x360 is the one the phone plays), dtcp=true, source=tuner|rec. A file
 * LiveView_1.EXT at the top is the TV's live view: not a child, browsed as the metadata of
 * "LiveView_1". Files are served on loopback (with byte ranges); what is played is registered as
 * media info for Robolectric's MediaPlayer. {@link #update} tells that the content changed: the
 * SystemUpdateID grows and the "dms" event goes out; when the live view file was replaced since
 * the last update, the LiveViewUpdateID grows too.
 *
 * The player side serves http://localhost:PORT/temp.ts on the port the app sets, relaying the
 * content the app sets from the last seek point; it reports through notify_dmp_callback (0,-1)
 * when the content can't be fetched and (1,-2) when it has been relayed to its end.
 */
public final class TvMediaServer {

    /** The namespace of the server's own attributes, as the app's DIDL parser reads it. */
    static final String PXN = namespace();
    static final String[][] TYPES = { { "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "mp3", "audio/mpeg" },
            { "wav", "audio/wav" }, { "m4a", "audio/mp4" }, { "mp4", "video/mp4" }, { "mkv", "video/x-matroska" },
            { "ts", "video/vnd.dlna.mpeg-tts" }, { "m2ts", "video/vnd.dlna.mpeg-tts" } };
    static final int PAGE = 50;

    static volatile File root = System.getProperty("tvmedia") == null ? null : new File(System.getProperty("tvmedia"));
    static volatile int systemUpdateId = 1;
    static volatile int liveViewUpdateId = 1;
    /**
     * Run after the server answers a browse, with the object's id and the page's first index: a
     * run changes the tree there, as the TV's content changes between two requests. null: none.
     */
    public static volatile BiConsumer<String, Integer> answered;
    /** The live view file as the last update saw it: path, time and length. */
    private static String liveViewSeen;
    private static HttpServer files;

    private TvMediaServer() {
    }

    /** Shares this folder tree (null: none) from now on. */
    public static void share(File folder) {
        root = folder;
    }

    /**
     * The content changed: the SystemUpdateID grows and subscribers get the "dms" event. The
     * LiveViewUpdateID grows too when the live view file is another one than at the last update.
     */
    public static void update() {
        systemUpdateId++;
        File live = root == null ? null : liveView(root);
        String seen = live == null ? null : live.getAbsolutePath() + "@" + live.lastModified() + "/" + live.length();
        if (seen != null && liveViewSeen != null && !seen.equals(liveViewSeen)) {
            liveViewUpdateId++;
        }
        liveViewSeen = seen == null ? liveViewSeen : seen;
        for (StandInTv tv : StandInTv.present()) {
            if (serves(tv)) {
                tv.send("dms", "SystemUpdateID", String.valueOf(systemUpdateId));
            }
        }
    }

    /** Whether this TV has a media server: one with a DMS capability, while a tree is shared. */
    static boolean serves(StandInTv tv) {
        return root != null && (tv.has("VR_DMS") || tv.has("VR_VGADMS") || tv.has("VR_MEDIADMS") || tv.has("VR_720PDMS"));
    }

    /** The TV whose server has this UDN ("uuid:" or not). */
    static StandInTv tv(String dmsUdn) {
        for (StandInTv tv : StandInTv.present()) {
            if (serves(tv) && dmsUdn != null && dmsUdn.endsWith(tv.udn.replace("-0200-", "-0300-"))) {
                return tv;
            }
        }
        return null;
    }

    /** The server's device description, or null when no such server is on the network. */
    static String description(String dmsUdn) {
        StandInTv tv = tv(dmsUdn);
        return tv == null ? null : "<?xml version=\"1.0\"?>\n<root><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>" + tv.name + "</friendlyName><UDN>" + dmsUdn + "</UDN></device></root>";
    }

    /** Browses an object of this TV's server, its children or its own metadata; -1 when it doesn't exist. */
    static int browse(StandInTv tv, String id, String flag, int start, DmpBrowseRes res) {
        File top = root;
        File object = !serves(tv) ? null : id.equals("LiveView_1") ? liveView(top) : id.equals("0") ? top : new File(top, id);
        if (object == null || !object.exists() || !object.getAbsolutePath().startsWith(top.getAbsolutePath())) {
            return -1;
        }
        List<File> list = new ArrayList<File>();
        if (flag.equals("BrowseMetadata")) {
            list.add(object);
        } else if (object.isDirectory()) {
            File[] children = object.listFiles();
            Arrays.sort(children, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.compareTo(b));
            for (File child : children) {
                if (child.isDirectory() || (type(child) != null && !child.equals(liveView(top)))) {
                    list.add(child);
                }
            }
        }
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\""
                + " xmlns:pxn=\"" + PXN + "\">");
        int end = Math.min(list.size(), start + PAGE);
        for (int i = start; i < end; i++) {
            didl.append(didl(top, list.get(i)));
        }
        ReflectionHelpers.setField(res, "mResult", didl.append("</DIDL-Lite>").toString());
        ReflectionHelpers.setField(res, "mNumberReturned", Math.max(0, end - start));
        ReflectionHelpers.setField(res, "mTotalMatches", list.size());
        ReflectionHelpers.setField(res, "mUpdateID", systemUpdateId);
        if (answered != null) {
            answered.accept(id, start);
        }
        return 0;
    }

    private static String didl(File top, File file) {
        String path = top.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        String parent = file.getParentFile().equals(top) ? "0" : path.substring(0, path.lastIndexOf('/'));
        String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss") {{ setTimeZone(TimeZone.getTimeZone("UTC")); }}
                .format(new Date(file.lastModified()));
        if (file.isDirectory()) {
            return "<container id=\"" + xml(path) + "\" parentID=\"" + xml(parent) + "\" restricted=\"1\"><dc:title>"
                    + xml(file.getName()) + "</dc:title><upnp:class>object.container.storageFolder</upnp:class></container>";
        }
        Properties meta = meta(file);
        boolean live = file.equals(liveView(top));
        String mime = type(file);
        String url = url("f/", path);
        String resolution = meta.getProperty("resolution", live ? "640x360" : null);
        if (mime.startsWith("image/")) {
            try {
                BufferedImage image = ImageIO.read(file);
                resolution = image.getWidth() + "x" + image.getHeight();
            } catch (IOException | RuntimeException e) {
                // not an image that can be read: no resolution
            }
        }
        boolean dtcp = Boolean.parseBoolean(meta.getProperty("dtcp"));
        String info = "http-get:*:" + (dtcp ? "application/x-dtcp1;CONTENTFORMAT=" + mime + ":DLNA.ORG_PN=DTCP_MPEG_TS;"
                : mime + ":") + (mime.startsWith("image/") ? "DLNA.ORG_OP=01" : "DLNA.ORG_OP=11");
        String duration = meta.getProperty("duration");
        if (!mime.startsWith("image/")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(length(duration), 0));
        }
        String source = live ? "tuner" : meta.getProperty("source");
        return "<item id=\"" + (live ? "LiveView_1" : xml(path)) + "\" parentID=\"" + xml(parent) + "\" restricted=\"1\""
                + (source == null ? "" : " pxn:ContentSourceType=\"" + source + "\"")
                + (live ? " pxn:LiveViewUpdateID=\"" + liveViewUpdateId + "\"" : "") + ">"
                + "<dc:title>" + xml(meta.getProperty("title", file.getName().replaceFirst("\\.[^.]*$", ""))) + "</dc:title>"
                + "<dc:date>" + date + "</dc:date><upnp:class>object.item." + (live ? "videoItem.videoBroadcast"
                        : mime.startsWith("image/") ? "imageItem.photo" : mime.startsWith("audio/") ? "audioItem.musicTrack" : "videoItem")
                + "</upnp:class><res protocolInfo=\"" + info + "\" size=\"" + file.length() + "\""
                + (duration == null ? "" : " duration=\"" + duration + "\"")
                + (resolution == null ? "" : " resolution=\"" + resolution + "\"")
                + (meta.getProperty("resume") == null ? "" : " pxn:ResumePoint=\"" + meta.getProperty("resume") + "\"")
                + ">" + xml(url) + "</res>"
                + (mime.startsWith("image/") ? "<res protocolInfo=\"http-get:*:image/jpeg:DLNA.ORG_PN=JPEG_TN\">"
                        + xml(url("t/", path)) + "</res>" : "")
                + "</item>";
    }

    static File liveView(File top) {
        File[] live = top.listFiles((dir, name) -> name.startsWith("LiveView_1.") && !name.endsWith(".properties"));
        return live == null || live.length == 0 ? null : live[0];
    }

    static String type(File file) {
        for (String[] type : TYPES) {
            if (file.getName().toLowerCase().endsWith("." + type[0])) {
                return type[1];
            }
        }
        return null;
    }

    static Properties meta(File file) {
        Properties meta = new Properties();
        File sidecar = new File(file.getPath() + ".properties");
        if (sidecar.isFile()) {
            try (InputStream in = new FileInputStream(sidecar)) {
                meta.load(in);
            } catch (IOException e) {
                // unreadable: no extra description
            }
        }
        return meta;
    }

    static int millis(String duration) {
        String[] part = duration.split(":");
        return (int) ((Integer.parseInt(part[0]) * 3600 + Integer.parseInt(part[1]) * 60 + Double.parseDouble(part[2])) * 1000);
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The loopback URL of a file of the tree: "f/" the file, "t/" its thumbnail. */
    private static synchronized String url(String kind, String path) {
        if (files == null) {
            try {
                files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                files.setExecutor(Executors.newCachedThreadPool());
                files.createContext("/", TvMediaServer::serveFile);
                files.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        StringBuilder url = new StringBuilder("http://127.0.0.1:" + files.getAddress().getPort() + "/" + kind);
        for (String segment : path.split("/")) {
            url.append(URLEncoder.encode(segment, StandardCharsets.UTF_8)).append('/');
        }
        return url.substring(0, url.length() - 1);
    }

    private static void serveFile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().split("/");
        StringBuilder path = new StringBuilder();
        for (int i = 2; i < parts.length; i++) {
            path.append(i > 2 ? "/" : "").append(URLDecoder.decode(parts[i], StandardCharsets.UTF_8));
        }
        File top = root;
        File file = top == null ? null : new File(top, path.toString());
        if (file == null || !file.isFile() || path.toString().contains("..")) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        if (parts[1].equals("t")) {
            BufferedImage image = ImageIO.read(file);
            double scale = Math.min(1.0, 160.0 / Math.max(image.getWidth(), image.getHeight()));
            BufferedImage thumb = new BufferedImage(Math.max(1, (int) (image.getWidth() * scale)),
                    Math.max(1, (int) (image.getHeight() * scale)), BufferedImage.TYPE_INT_RGB);
            thumb.createGraphics().drawImage(image, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            send(exchange, out.toByteArray());
            return;
        }
        long from = 0;
        Matcher range = Pattern.compile("bytes=(\\d+)-").matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Range")));
        boolean ranged = range.find();
        if (ranged) {
            from = Math.min(Long.parseLong(range.group(1)), file.length());
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length() - 1) + "/" + file.length());
        }
        exchange.getResponseHeaders().set("Content-Type", type(file));
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(ranged ? 206 : 200, file.length() - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String namespace() {
        try (InputStream in = DidlParser.class.getResourceAsStream("DidlParser.class")) {
            Matcher uri = Pattern.compile("urn:schemas-[a-z]+-com:pxn").matcher(new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
            return uri.find() ? uri.group() : null;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /* The library's DLNA player: the loopback stream */

    private static HttpServer stream;
    private static ShadowMediaPlayer.MediaInfo streamInfo;
    static volatile String content;
    static volatile long contentBytes;
    static volatile long seekMillis;

    /** Serves the stream on this loopback port from now on. */
    static synchronized int setPort(int port) {
        if (stream != null) {
            stream.stop(0);
        }
        try {
            stream = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            return -1;
        }
        stream.setExecutor(Executors.newCachedThreadPool());
        stream.createContext("/temp.ts", TvMediaServer::relay);
        stream.start();
        streamInfo = new ShadowMediaPlayer.MediaInfo(0, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:" + port + "/temp.ts"), streamInfo);
        return 0;
    }

    /** Plays this content from the last seek point; its reachability is checked as the library does. */
    static int play(final String url) {
        if (stream == null) {
            return -1;
        }
        content = url;
        // the stream's length is known now: its end moves there
        int length = Math.max(0, length(meta(file(url)).getProperty("duration")) - (int) seekMillis);
        java.util.Map<Integer, Object> events = ReflectionHelpers.getField(streamInfo, "events");
        events.put(length, events.remove(streamInfo.duration));
        streamInfo.duration = length;
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("HEAD");
                if (connection.getResponseCode() / 100 != 2) {
                    playerEvent(0, -1);
                }
            } catch (IOException e) {
                playerEvent(0, -1);
            }
        }).start();
        return 0;
    }

    static int stop() {
        content = null;
        seekMillis = 0;
        return 0;
    }

    /** The file of the tree that this URL of the server serves. */
    private static File file(String url) {
        String[] parts = url.split("/");
        StringBuilder path = new StringBuilder();
        for (int i = 4; i < parts.length; i++) {
            path.append(i > 4 ? "/" : "").append(URLDecoder.decode(parts[i], StandardCharsets.UTF_8));
        }
        return new File(root, path.toString());
    }

    /** A duration (H:MM:SS) in ms; a stream of unknown length plays on until it is stopped. */
    static int length(String duration) {
        return duration == null ? Integer.MAX_VALUE : millis(duration);
    }

    private static void relay(HttpExchange exchange) throws IOException {
        String url = content;
        long total = url == null ? 0 : length(meta(file(url)).getProperty("duration"));
        long from = total > 0 ? seekMillis * contentBytes / total : 0;
        HttpURLConnection source = url == null ? null : (HttpURLConnection) new URL(url).openConnection();
        if (source != null) {
            source.setRequestProperty("Range", "bytes=" + from + "-");
        }
        if (source == null || source.getResponseCode() / 100 != 2) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            if (source != null) {
                playerEvent(0, -1);
            }
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "video/mpeg");
        exchange.sendResponseHeaders(200, Math.max(0, source.getContentLengthLong()));
        try (InputStream in = source.getInputStream(); OutputStream out = exchange.getResponseBody()) {
            in.transferTo(out);
        }
        playerEvent(1, -2);
    }

    private static void playerEvent(int type, int param) {
        StandInTv.callback("notify_dmp_callback", ClassParameter.from(int.class, type), ClassParameter.from(int.class, param));
    }
}
