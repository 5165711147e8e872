/*
 * Lists the chosen folder afresh at every query rather than keeping a scanned database, so added
 * or removed files show at once; insert, update and delete change nothing and getType gives null,
 * whereas the platform's media store supports them.
 */
package com.zennolor.pavc.viera.stubs;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the platform's media store and media scanner, which Robolectric lacks. The run
 * chooses a folder ({@link #install}); it becomes the mounted external storage, and this content
 * provider, under the "media" authority, lists the media files in it at each query: the video,
 * image and audio collections with the platform's columns, their "_data like ?" selections and
 * sort orders. Durations and video sizes are read from the files' own headers (WAV, MP4), and
 * each listed file gets that media info in ShadowMediaPlayer. The shadows ImageThumbnails and
 * VideoThumbnails (to list in the run's config) give the store's thumbnails. A "media mounted"
 * broadcast for a file: URI is answered as the scanner does, with "scanner finished".
 */
public final class StandInMediaStore extends ContentProvider {

    private static final String[] COLUMNS = { "_id", "_data", "title", "mime_type", "_size", "datetaken",
            "date_modified", "duration", "resolution", "album", "artist" };

    /** The _id given to each path, kept for the run. */
    private static final Map<String, Long> ids = new HashMap<String, Long>();

    private static File root;

    /** Makes the folder the external storage and the media store's content. */
    public static void install(File folder) {
        folder.mkdirs();
        root = folder;
        ShadowEnvironment.setExternalStorageDirectory(folder.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(folder.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(StandInMediaStore.class, "media");
        final Application app = RuntimeEnvironment.getApplication();
        IntentFilter mounted = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        mounted.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Answers at once with no scan, where the platform's scanner sends this only after
                // scanning.
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, intent.getData()));
            }
        }, mounted);
    }

    /** The MIME type the platform gives a file name, or null when it is no media file. */
    public static String mimeOf(String name) {
        // Knows only these extensions, while the platform recognizes many more media types, so
        // other files never appear in any collection.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
        case "mp4": return "video/mp4";
        case "mkv": return "video/x-matroska";
        case "webm": return "video/webm";
        case "jpg": case "jpeg": return "image/jpeg";
        case "png": return "image/png";
        case "mp3": return "audio/mpeg";
        case "wav": return "audio/x-wav";
        case "m4a": return "audio/mp4";
        default: return null;
        }
    }

    /** Duration in ms and video width and height, from the file's WAV or MP4 header; zeros when unknown. */
    public static int[] info(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[(int) Math.min(in.length(), 4096)];
            in.readFully(head);
            return info(file.getName(), head);
        } catch (IOException e) {
            return new int[3];
        }
    }

    /** The same, from the first bytes of a file of that name. */
    public static int[] info(String name, byte[] head) {
        int[] info = new int[3];
        try {
            name = name.toLowerCase(Locale.ROOT);
            if (name.endsWith(".wav") && head.length >= 44) {
                // RIFF: byte rate at 28, then the chunks from 12; the "data" chunk's size.
                int byteRate = le(head, 28);
                for (int at = 12; at + 8 <= head.length; at += 8 + le(head, at + 4)) {
                    if (new String(head, at, 4, "US-ASCII").equals("data") && byteRate > 0) {
                        info[0] = (int) (le(head, at + 4) * 1000L / byteRate);
                    }
                }
            } else if (name.endsWith(".mp4")) {
                // ISO boxes: mvhd holds timescale and duration, tkhd the size in 16.16.
                String text = new String(head, "ISO-8859-1");
                int mvhd = text.indexOf("mvhd");
                if (mvhd > 0 && be(head, mvhd + 16) > 0) {
                    info[0] = (int) (be(head, mvhd + 20) * 1000L / be(head, mvhd + 16));
                }
                int tkhd = text.indexOf("tkhd");
                if (tkhd > 0) {
                    info[1] = be(head, tkhd + 80) >>> 16;
                    info[2] = be(head, tkhd + 84) >>> 16;
                }
            }
        } catch (IOException | IndexOutOfBoundsException e) {
            // a header cut short: nothing more known
        }
        return info;
    }

    private static int le(byte[] b, int at) {
        return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
    }

    private static int be(byte[] b, int at) {
        return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
    }

    private static synchronized long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    private static void collect(File dir, String kind, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String mime = mimeOf(f.getName());
            if (f.isDirectory()) {
                collect(f, kind, out);
            } else if (mime != null && mime.startsWith(kind)) {
                out.add(f);
            }
        }
    }

    /** The kind ("video", "image", "audio") of a collection URI such as external/video/media. */
    private static String kind(Uri uri) {
        // Only segment 1 is read, so an internal-volume URI lists the same folder as an external
        // one; the platform keeps the two volumes apart.
        String type = uri.getPathSegments().get(1);
        return type.equals("images") ? "image" : type;
    }

    /** SQLite's LIKE: % any run, _ any one character, ASCII case ignored. */
    private static boolean like(String value, String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
    }

    /** Selections joined by AND of "_data like ?" and "_data not like ?". */
    private static boolean matches(String path, String selection, String[] args) {
        if (selection == null) {
            return true;
        }
        int arg = 0;
        // Every term, whatever its column, is matched as a LIKE on the path with the next
        // argument, where the platform runs any SQL selection.
        for (String term : selection.split("(?i) AND ")) {
            boolean not = term.toLowerCase(Locale.ROOT).contains(" not like ");
            if (like(path, args[arg++]) == not) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The projection is ignored and every row holds all of COLUMNS, where the platform returns
        // only the columns asked for.
        String kind = kind(uri);
        List<File> files = new ArrayList<File>();
        collect(root, kind, files);
        List<Object[]> rows = new ArrayList<Object[]>();
        for (File f : files) {
            String path = f.getAbsolutePath();
            if (uri.getPathSegments().size() > 3 && idOf(path) != Long.parseLong(uri.getLastPathSegment())
                    || !matches(path, selection, args)) {
                continue;
            }
            int[] info = kind.equals("image") ? new int[3] : info(f);
            if (!kind.equals("image")) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(info[0], 0));
            }
            String name = f.getName();
            // Album is always the folder's name, artist always "<unknown>" and datetaken the
            // file's modification time, where the platform reads these from tags and metadata.
            rows.add(new Object[] { idOf(path), path, name.substring(0, name.lastIndexOf('.')), mimeOf(name),
                    f.length(), f.lastModified(), f.lastModified() / 1000,
                    kind.equals("image") ? null : info[0],
                    info[1] > 0 ? info[1] + "x" + info[2] : null,
                    kind.equals("audio") ? f.getParentFile().getName() : null,
                    kind.equals("audio") ? "<unknown>" : null });
        }
        if (sort != null) {
            String[] order = sort.trim().split("\\s+");
            final int column = java.util.Arrays.asList(COLUMNS).indexOf(order[0]);
            final int sign = order.length > 1 && order[1].equalsIgnoreCase("desc") ? -1 : 1;
            Collections.sort(rows, (a, b) -> sign * Long.compare(((Number) a[column]).longValue(), ((Number) b[column]).longValue()));
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            cursor.addRow(row);
        }
        return cursor;
    }

    /** A thumbnail of the kind's size: from an image, its picture; the store has no video frames. */
    static Bitmap thumbnail(ContentResolver resolver, Uri collection, long id, int kind) {
        try (Cursor c = resolver.query(ContentUris.withAppendedId(collection, id), null, null, null, null)) {
            if (c == null || !c.moveToFirst() || !c.getString(3).startsWith("image/")) {
                return null;
            }
            Bitmap full = BitmapFactory.decodeFile(c.getString(1));
            // Keeps the aspect ratio with 96 or 512 as the longest side and ignores the options,
            // where the platform gives 96 × 96 micro and 512 × 384 mini thumbnails.
            float scale = Math.min(1f, (kind == MediaStore.Images.Thumbnails.MICRO_KIND ? 96f : 512f)
                    / Math.max(full.getWidth(), full.getHeight()));
            return Bitmap.createScaledBitmap(full, Math.max(1, Math.round(full.getWidth() * scale)),
                    Math.max(1, Math.round(full.getHeight() * scale)), true);
        }
    }

    /** The media store's image thumbnails, which the platform makes through a decoder Robolectric lacks. */
    @Implements(MediaStore.Images.Thumbnails.class)
    public static class ImageThumbnails {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver resolver, long id, int kind, BitmapFactory.Options options) {
            return thumbnail(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id, kind);
        }
    }

    /** The media store's video thumbnails (none: the store has no video frames). */
    @Implements(MediaStore.Video.Thumbnails.class)
    public static class VideoThumbnails {
        @Implementation
        protected static Bitmap getThumbnail(ContentResolver resolver, long id, int kind, BitmapFactory.Options options) {
            // Always null, because thumbnail refuses non-image rows, where the platform draws a
            // frame from the video.
            return thumbnail(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id, kind);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
