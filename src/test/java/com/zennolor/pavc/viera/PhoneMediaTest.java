package com.zennolor.pavc.viera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.DmsDmcActivity;
import com.zennolor.pavc.viera.activity.LogoActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.stubs.Host;
import com.zennolor.pavc.viera.stubs.StandInMediaStore;
import com.zennolor.pavc.viera.stubs.StandInTv;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StandInMediaStore.ImageThumbnails.class, StandInMediaStore.VideoThumbnails.class })
public class PhoneMediaTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File media;
    private TabBaseActivity tabs;
    private DmsDmcActivity screen;

    @Before
    public void setUp() throws IOException {
        Host.boot();
        StandInTv.set("Living Room/US-1/VR_POWER,VR_DMR");
        media = tmp.newFolder("sdcard");
        StandInMediaStore.install(media);
    }

    /** From the launcher to the tab screen and its phone-media tab. */
    private void open() {
        Host.start(LogoActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Host.run(1500);
        Activity list = Host.next();
        Host.run(1500);
        ((ListView) list.findViewById(R.id.viera_list)).getChildAt(0).performClick();
        Host.run(3000);
        tabs = (TabBaseActivity) Host.next();
        TabWidget widget = tabs.getTabHost().getTabWidget();
        for (int i = 0; i < widget.getTabCount(); i++) {
            if (text(widget.getChildTabViewAt(i)).equals("Phone media")) {
                widget.getChildTabViewAt(i).performClick();
            }
        }
        Host.waitFor(5000, () -> tabs.getCurrentActivity() instanceof DmsDmcActivity);
        screen = (DmsDmcActivity) tabs.getCurrentActivity();
        Host.waitFor(5000, () -> list().getCount() > 0);
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.dms_list_view);
    }

    private String shown() {
        StringBuilder out = new StringBuilder();
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(((com.zennolor.pavc.viera.common.ContentItem) list.getItemAtPosition(i)).getTitle()).append(';');
        }
        return out.toString();
    }

    @Test
    public void smoke() throws Exception {
        files();
        open();
        System.out.println("SHOWN " + shown());
        tap("Video");
        System.out.println("SHOWN " + shown());
        System.out.println("child0 " + list().getChildCount() + " " + list().getWidth() + "x" + list().getHeight());
        screen.findViewById(R.id.dms_back_button).performClick();
        Host.waitFor(3000, () -> shown().startsWith("Video"));
        tap("Image");
        System.out.println("SHOWN " + shown());
        screen.findViewById(R.id.dms_back_button).performClick();
        Host.waitFor(3000, () -> shown().startsWith("Video"));
        tap("Image");
        Host.run(2000);
        for (int i = 0; i < list().getChildCount(); i++) {
            android.widget.ImageView iv = list().getChildAt(i).findViewById(R.id.thumb_icon);
            System.out.println("thumb " + i + " " + iv.getDrawable() + " " + ((android.graphics.drawable.BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
        }
        screen.findViewById(R.id.dms_back_button).performClick();
        Host.waitFor(3000, () -> shown().startsWith("Video"));
        tap("Music");
        System.out.println("SHOWN " + shown());
        screen.findViewById(R.id.dms_back_button).performClick();
        Host.waitFor(3000, () -> shown().startsWith("Video"));
        tap("User");
        System.out.println("SHOWN " + shown());
        tap("Movies");
        System.out.println("SHOWN " + shown());
        Host.run(2000);
        for (int i = 0; i < list().getChildCount(); i++) {
            android.widget.ImageView iv = list().getChildAt(i).findViewById(R.id.thumb_icon);
            System.out.println("thumb " + i + " " + iv.getDrawable());
        }
    }

    /** Media files in the folder: what the TV plays and what it doesn't. */
    private void files() throws IOException {
        write(new File(media, "Movies/clip.mp4"), mp4(10, 320, 240));
        write(new File(media, "Movies/other.webm"), new byte[100]);
        write(new File(media, "Music/song.wav"), wav(3));
        write(new File(media, "Pictures/photo.jpg"), jpeg(java.awt.Color.RED));
        write(new File(media, "Pictures/beach.jpg"), jpeg(java.awt.Color.BLUE));
        write(new File(media, "Pictures/icon.png"), new byte[100]);
        new File(media, "Empty").mkdirs();
    }

    private void tap(String title) {
        ListView list = list();
        for (int i = 0; i < list.getCount(); i++) {
            if (((com.zennolor.pavc.viera.common.ContentItem) list.getItemAtPosition(i)).getTitle().equals(title)) {
                String before = shown();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                Host.waitFor(3000, () -> !shown().equals(before) && list().getVisibility() == android.view.View.VISIBLE);
                return;
            }
        }
        throw new AssertionError(title + " not in " + shown());
    }

    private static void write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A WAV file of silence: 8 kHz, 8 bit, mono. */
    private static byte[] wav(int seconds) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 8000 * seconds).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000 * seconds);
        return b.array();
    }

    /** The boxes of an MP4 file that give its length and picture size. */
    private static byte[] mp4(int seconds, int width, int height) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(20 + 8 + 108 + 8 + 92);
        b.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
        b.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        b.position(b.position() + 80);
        b.putInt(8 + 92).put("trak".getBytes());
        b.putInt(92).put("tkhd".getBytes());
        b.position(b.position() + 76);
        b.putInt(width << 16).putInt(height << 16);
        return b.array();
    }

    private static byte[] jpeg(java.awt.Color color) throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String text(android.view.View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.append(text(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
