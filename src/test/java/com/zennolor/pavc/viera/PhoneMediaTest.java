/*
 * Drives the app under Robolectric the way a user would: from the launcher, through the TV list,
 * into the phone media tab, then browsing, playing on the phone, sending to the TV, following the
 * TV's state, and downloading what another server plays. setUp builds the phone's storage from
 * files made in memory (MP4 boxes, a WAV header, JPEGs), hands the folder to StandInMediaStore,
 * pauses the Choreographer and opens the tab screen. The fields media, tabs, screen and tv are
 * filled in setUp and read by every test and helper. Navigation helpers (tap, back, click) wait on
 * the listing, and touch helpers stamp events with SystemClock. All waiting goes through until,
 * pass or hold, which move the device's clock forward.
 */
package com.zennolor.pavc.viera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.VideoView;

import com.zennolor.pavc.viera.activity.DmsDmcActivity;
import com.zennolor.pavc.viera.activity.LogoActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.common.ContentItem;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.stubs.Host;
import com.zennolor.pavc.viera.stubs.StandInMediaStore;
import com.zennolor.pavc.viera.stubs.StandInRenderer;
import com.zennolor.pavc.viera.stubs.StandInTv;
import com.zennolor.pavc.viera.utility.MediaUtils;
import com.zennolor.pavc.viera.view.PlaybackView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone's media on the TV. Each test starts from the launcher with one TV that has
 * a renderer, and a folder of media files as the phone's storage.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StandInMediaStore.ImageThumbnails.class, StandInMediaStore.VideoThumbnails.class })
public class PhoneMediaTest {

    // Each test gets a fresh directory, which holds both the phone's storage and the other
    // server's files, so no test sees another's downloads.
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Root of the phone's storage; read and write resolve their relative paths against it.
    private File media;
    // Set by open() once the tab screen has started; every test reads the current tab through it.
    private TabBaseActivity tabs;
    // The phone media activity inside the tabs, where the list, grid, detail screen and player are
    // looked up.
    private DmsDmcActivity screen;
    // Renderer of the only configured TV (index 0), queried for state, URI, served content,
    // position and volume.
    private StandInRenderer tv;

    @Before
    public void setUp() throws IOException {
        Host.boot();
        // One TV is configured from this descriptor, and tv wraps the first entry of that list.
        StandInTv.set("Living Room/US-1/VR_POWER,VR_DMR");
        tv = StandInRenderer.of(StandInTv.get(0));
        media = tmp.newFolder("sdcard");
        // Written in this order on purpose: write() stamps each file newer than the ones before
        // it, and the expected orders (trip before clip, beach before photo) put the later file
        // first.
        write("Movies/clip.mp4", mp4(10, 320, 240));
        write("Movies/trip.mp4", mp4(20, 640, 480));
        // Files of 100 zero bytes; the Video and Image listings expected below leave them out.
        write("Movies/other.webm", new byte[100]);
        write("Music/song.wav", wav(60));
        write("Pictures/photo.jpg", jpeg(Color.RED));
        write("Pictures/beach.jpg", jpeg(Color.BLUE));
        write("Pictures/icon.png", new byte[100]);
        // A folder with no files; the User listing still expects exactly three entries, so it is
        // not shown.
        new File(media, "Empty").mkdirs();
        // Every file is written before the folder is installed.
        StandInMediaStore.install(media);
        // Frames come at the pace of the device's clock, which moves on while the test waits
        // (the player lays itself out again in every frame, as on a device).
        ShadowChoreographer.setPaused(true);
        // Opened last, after the clock's frames are paused and the storage is in place.
        open();
    }

    @Test
    public void browsesPhoneMedia() {
        // The root lists the four categories in this fixed order.
        assertEquals(Arrays.asList("Video", "Music", "Image", "User"), shown());
        tap("Video");
        assertEquals(Arrays.asList("trip", "clip"), shown());
        back();
        tap("Image");
        assertEquals(Arrays.asList("beach", "photo"), shown());
        // Thumbnails: the pictures' own, 64x48.
        assertTrue(until(3000, () -> thumb(0) == 64 && thumb(1) == 64));
        back();
        tap("Music");
        assertEquals(Arrays.asList("song"), shown());
        back();
        tap("User");
        // containsAll plus the size check leaves the order of the folders free and keeps Empty
        // out.
        assertTrue(shown().containsAll(Arrays.asList("Movies", "Music", "Pictures")));
        assertEquals(3, shown().size());
        tap("Movies");
        assertEquals(Arrays.asList("trip", "clip"), shown());
        // The path label shows the folder's absolute path on the phone's storage.
        assertEquals(new File(media, "Movies").getAbsolutePath(), text(screen, R.id.dms_file_path));
        back();
        // Two steps back: first to the User listing, then to the root.
        assertEquals(3, shown().size());
        back();
        assertEquals(Arrays.asList("Video", "Music", "Image", "User"), shown());

        // Landscape: the grid. The platform tells each activity that handles the rotation itself.
        RuntimeEnvironment.setQualifiers("+land");
        // setQualifiers only changes the resources, so the configuration change is passed to the
        // activity by hand.
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        tap("Image");
        View grid = screen.findViewById(R.id.dms_grid_view);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // The list stays INVISIBLE rather than GONE; shownView picks the grid whenever the list is
        // not VISIBLE.
        assertEquals(View.INVISIBLE, list().getVisibility());
        assertEquals(2, ((AbsListView) grid).getCount());
    }

    @Test
    public void showsFileDetails() {
        tap("User");
        tap("Movies");
        // Row 1 is clip, since trip, the newer file, comes first.
        View row = list().getChildAt(1);
        View info = row.findViewById(R.id.detail_button);
        // The finger goes down over the info button first, so the item click that follows comes
        // with the finger at that spot and not on the title.
        touch(list(), MotionEvent.ACTION_DOWN, info.getLeft() + 10, row.getTop() + 10, 0);
        list().performItemClick(row, 1, 1);
        pass(200);
        File clip = new File(media, "Movies/clip.mp4");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dms_detail_screen).getVisibility());
        assertEquals("clip", text(screen, R.id.file_detail_title_text));
        // Same pattern in the JVM's default time zone, applied to the file's own modification
        // time.
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date(clip.lastModified())),
                text(screen, R.id.file_detail_date_text));
        assertEquals("video/mp4", text(screen, R.id.file_detail_format_text));
        // clip.mp4 is the 236 bytes that mp4() builds.
        assertEquals(clip.length() + " bytes", text(screen, R.id.file_detail_size_text));
        assertEquals(clip.getAbsolutePath(), text(screen, R.id.file_detail_location_text));
        // mvhd gives 10000 units at a timescale of 1000, i.e. 10 s, shown as "00:10".
        assertEquals("00:10", text(screen, R.id.file_detail_duration_text));
        // tkhd holds width and height as 16.16 fixed point, so 320 << 16 is read back as 320.
        assertEquals("320x240", text(screen, R.id.file_detail_resolution_text));
        assertEquals("Title", text(screen, R.id.file_detail_title));

        screen.findViewById(R.id.dms_back_button).performClick();
        pass(200);
        assertEquals(View.GONE, screen.findViewById(R.id.dms_detail_screen).getVisibility());
    }

    @Test
    public void playsOnThePhone() {
        // Video, with play/pause and the seek bar.
        tap("Video");
        tapFile("clip");
        PlaybackView player = player();
        VideoView video = player.findViewById(R.id.dmsc_video_player);
        assertEquals(new File(media, "Movies/clip.mp4").getAbsolutePath(), shadowOf(video).getVideoPath());
        // The player starts only once the VideoView reports it is prepared.
        prepared(video);
        assertTrue(video.isPlaying());
        View bottom = player.findViewById(R.id.dmsc_play_bottom);
        bottom.findViewById(R.id.btn_dmsc_pause).performClick();
        assertFalse(video.isPlaying());
        bottom.findViewById(R.id.btn_dmsc_play).performClick();
        assertTrue(video.isPlaying());
        drag(player.findViewById(R.id.seekbar_dmsc_time), 0.5f, 0.5f);
        // The seek bar covers the 10 s clip, so its middle is 5000 ms, give or take 500.
        assertEquals(5000, video.getCurrentPosition(), 500);
        // Previous and next: the other clip, then this one again.
        bottom.findViewById(R.id.btn_dmsc_back).performClick();
        // With two clips in the list, back from clip wraps to trip, and skip then returns to clip.
        assertEquals(new File(media, "Movies/trip.mp4").getAbsolutePath(), shadowOf(video).getVideoPath());
        assertEquals("trip", text(player, R.id.dmsc_play_media_name));
        bottom.findViewById(R.id.btn_dmsc_skip).performClick();
        assertEquals("clip", text(player, R.id.dmsc_play_media_name));
        player.findViewById(R.id.btn_dmsc_done).performClick();
        pass(100);
        assertEquals(View.GONE, player.getVisibility());
        // back() waits for the listing to change, which leaves the Video folder.
        back();

        // Music.
        tap("Music");
        tapFile("song");
        // The audio player starts asynchronously, so the test polls for up to 2 s.
        assertTrue(until(2000, () -> audio(player).isPlaying()));
        assertEquals("song", text(player, R.id.title_text));
        // The album label shows the name of the folder the song is in.
        assertEquals("Music", text(player, R.id.album_text));
        player.findViewById(R.id.dmsc_play_bottom).findViewById(R.id.btn_dmsc_pause).performClick();
        assertFalse(audio(player).isPlaying());
        player.findViewById(R.id.btn_dmsc_done).performClick();
        pass(100);
        back();

        // Pictures: previous/next, and the slideshow, which moves on every 15 s.
        tap("Image");
        String first = "beach";
        String second = "photo";
        tapFile(first);
        assertEquals(first, text(player, R.id.dmsc_play_image_name));
        // bottom and player are the references found for the video, so the test relies on the same
        // PlaybackView being reused for pictures.
        bottom.findViewById(R.id.btn_dmsc_skip).performClick();
        assertEquals(second, text(player, R.id.dmsc_play_image_name));
        bottom.findViewById(R.id.btn_dmsc_back).performClick();
        assertEquals(first, text(player, R.id.dmsc_play_image_name));
        bottom.findViewById(R.id.btn_dmsc_play).performClick();
        assertEquals(View.VISIBLE, bottom.findViewById(R.id.btn_dmsc_pause).getVisibility());
        // 20 s of polling, 16 ms per check, covers the 15 s slide interval.
        assertTrue(until(20000, () -> text(player, R.id.dmsc_play_image_name).equals(second)));
        bottom.findViewById(R.id.btn_dmsc_pause).performClick();
        assertFalse(player.isPlayingNow());
        player.findViewById(R.id.btn_dmsc_done).performClick();
        pass(100);
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void sendsToTheTv() throws IOException {
        PlaybackView player = videoOnTheTv("clip");
        String clipUrl = tv.uri();
        // The TV is given a URL on the loopback address, served from the phone.
        assertTrue(clipUrl, clipUrl.startsWith("http://127.0.0.1:"));
        assertEquals("PLAYING", tv.state());
        // The bytes the TV fetched from that URL equal the file on the phone.
        assertArrayEquals(read("Movies/clip.mp4"), tv.content());
        // Exactly these commands, in this order: stop, set the URI, then play at speed 1.
        assertEquals(Arrays.asList("STOP", "SETAVTRANSPORTURI " + clipUrl, "PLAY 1"), StandInTv.get(0).received);
        assertTrue(Host.text(tabs).contains("Playing on the TV"));

        View top = player.findViewById(R.id.dmsc_play_top);
        top.findViewById(R.id.btn_dmsc_pause).performClick();
        assertEquals("PAUSED_PLAYBACK", tv.state());
        top.findViewById(R.id.btn_dmsc_play).performClick();
        assertEquals("PLAYING", tv.state());
        drag(player.findViewById(R.id.seekbar_dmsc_time), 0.5f, 0.5f);
        assertTrue(StandInTv.get(0).received.contains("SEEK REL_TIME 0:00:05"));
        // Dragging to the middle of the 10 s clip sends REL_TIME 0:00:05, i.e. 5000 ms.
        assertEquals(5000, tv.position(), 500);
        SeekBar volume = top.findViewById(R.id.seekbar_dmsc_volume);
        assertEquals(20, volume.getProgress());
        // From 20% to 30% of the track moves the volume to about 30, above 25, and the bar and the
        // TV agree.
        drag(volume, 0.20f, 0.30f);
        assertTrue(tv.volume() > 25);
        assertEquals(volume.getProgress(), tv.volume());
        // Next: the TV plays the other clip.
        top.findViewById(R.id.btn_dmsc_skip).performClick();
        pass(300);
        // The TV now serves trip.mp4, the other clip.
        assertArrayEquals(read("Movies/trip.mp4"), tv.content());
        assertEquals("PLAYING", tv.state());
        player.findViewById(R.id.btn_dmsc_done).performClick();
        pass(100);
        back();

        // A picture sent with the TV button goes once.
        tap("Image");
        // The first picture shown, beach.
        tapFile(shown().get(0));
        // Cleared so only the commands of this one send are counted.
        StandInTv.get(0).received.clear();
        player.findViewById(R.id.viera_play_button).performClick();
        pass(300);
        assertEquals(1, StandInTv.get(0).received("SETAVTRANSPORTURI").size());
        assertEquals("PLAYING", tv.state());
        player.findViewById(R.id.btn_dmsc_done).performClick();
        pass(100);

        // The long press on the list, flicked up.
        ListView list = list();
        // Row 1 is photo; the flick upward of 120 px sends it to the TV.
        View row = list.getChildAt(1);
        longPressAndFling(list, 100, row.getTop() + row.getHeight() / 2, -120);
        assertEquals(View.VISIBLE, player.getVisibility());
        assertArrayEquals(read("Pictures/photo.jpg"), tv.content());
        assertEquals("PLAYING", tv.state());
    }

    @Test
    public void followsTheTv() throws IOException {
        PlaybackView player = videoOnTheTv("trip");
        View top = player.findViewById(R.id.dmsc_play_top);

        // Its volume, set on the TV.
        tv.setVolumeOnTv(35, false);
        // The volume set on the TV reaches the bar within 1 s of polling.
        assertTrue(until(1000, () -> ((SeekBar) top.findViewById(R.id.seekbar_dmsc_volume)).getProgress() == 35));
        // Its position.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        assertTrue(until(1000, () -> ((SeekBar) player.findViewById(R.id.seekbar_dmsc_time)).getProgress() >= 3000));
        // The bar follows the TV's position and is never ahead of it.
        assertTrue(((SeekBar) player.findViewById(R.id.seekbar_dmsc_time)).getProgress() <= tv.position());
        // Its play speeds: a long press on next plays fast, its release at normal speed.
        View skip = top.findViewById(R.id.btn_dmsc_skip);
        touch(skip, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // Held for 800 ms without a move, so the press counts as a long one.
        hold(800);
        touch(skip, MotionEvent.ACTION_UP, 5, 5, 0);
        pass(300);
        List<String> plays = StandInTv.get(0).received("PLAY");
        // The last two PLAY commands carry speed 2 for the held press and speed 1 after its
        // release.
        assertEquals(Arrays.asList("2", "1"), plays.subList(plays.size() - 2, plays.size()));
        // Its end: the player sends the next item (after trip, clip).
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // clip follows trip in the Video list, so the player sends clip next.
        assertTrue(until(2000, () -> Arrays.equals(tv.content(), read("Movies/clip.mp4"))));
        // Done stops the TV, which told the player that it plays the phone's item.
        player.findViewById(R.id.btn_dmsc_done).performClick();
        pass(100);
        // Done stopped the TV because it was playing the phone's item.
        assertEquals("STOPPED", tv.state());

        // The TV plays the phone's item: nothing to share. Then another server's item: the share
        // button offers it, with its thumbnail.
        assertEquals(View.GONE, screen.findViewById(R.id.frame_swipe_share).getVisibility());
        // The helper returns only once the share button shows the other server's 64-wide
        // thumbnail.
        File holiday = playOnTvFromOtherServer();
        View share = screen.findViewById(R.id.btn_swipe_share);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frame_swipe_share).getVisibility());
        // Long press, flick down: the download goes to Downloads, and that folder is shown.
        longPressAndFling(share, 20, 20, 150);
        assertTrue(until(5000, () -> shown().contains("Holiday")));
        // The download lands as Download/Holiday.mp4 under the phone's storage, byte for byte.
        assertArrayEquals(Files.readAllBytes(holiday.toPath()), read("Download/Holiday.mp4"));
        // Only the downloaded item is listed in the Download folder.
        assertEquals(Arrays.asList("Holiday"), shown());
        // The share button is back, and the player's one shows the thumbnail too.
        assertTrue(until(2000, () -> bitmapWidth((ImageView) share) == 64
                && bitmapWidth((ImageView) player.findViewById(R.id.btn_player_swipe_share)) == 64));
    }

    @Test
    public void durationsWithTwoDigitHoursOrOneDigitMinutes() {
        // 1 h + 2 min + 3 s = 3723 s, i.e. 3723000 ms.
        assertEquals(3723000, MediaUtils.parseDurationMillis("01:02:03"));
        // A one-digit minute: 5 min + 30 s = 330 s, i.e. 330000 ms.
        assertEquals(330000, MediaUtils.parseDurationMillis("5:30"));
    }

    @Test
    public void musicOnTheTvSeeksFromWhereTheLongPressBegan() {
        tap("Music");
        tapFile("song");
        PlaybackView player = player();
        // The song is sent to the TV before the press on next.
        player.findViewById(R.id.viera_play_button).performClick();
        pass(300);
        View top = player.findViewById(R.id.dmsc_play_top);
        // Held on next, each step (every 250 ms) goes 2.5 s further than the one before.
        press(top.findViewById(R.id.btn_dmsc_skip), 1600);
        List<Long> seeks = seeks();
        assertTrue(seeks.toString(), seeks.size() >= 3);
        for (int i = 1; i < seeks.size(); i++) {
            // Each gap between seek points must be 2500 ms, within 1000.
            assertEquals(seeks.toString(), 2500, seeks.get(i) - seeks.get(i - 1), 1000);
        }
        // Held on previous, some 50 s in, each step (every 500 ms) goes 5 s further back.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(40));
        // Cleared so the seek list holds only the steps of the press on previous.
        StandInTv.get(0).received.clear();
        press(top.findViewById(R.id.btn_dmsc_back), 2200);
        seeks = seeks();
        assertTrue(seeks.toString(), seeks.size() >= 3);
        for (int i = 1; i < seeks.size(); i++) {
            // Each step goes back 5000 ms, within 1000.
            assertEquals(seeks.toString(), -5000, seeks.get(i) - seeks.get(i - 1), 1000);
        }
    }

    @Test
    public void sharePanelOpenAsTheScreenLeavesIsGoneWhenItComesBack() throws IOException {
        tap("Video");
        tapFile("clip");
        PlaybackView player = player();
        // The video is prepared before the other server's item appears, so the player's share
        // button shows.
        prepared(player.findViewById(R.id.dmsc_video_player));
        playOnTvFromOtherServer();
        View share = player.findViewById(R.id.btn_player_swipe_share);
        assertTrue(until(2000, () -> share.isShown()));
        ViewGroup content = screen.findViewById(android.R.id.content);
        // Child count before the panel; opening it adds one view to the content.
        int children = content.getChildCount();
        // A finger held on the player's share button opens the panel; another finger goes to the
        // first tab and back.
        touch(share, MotionEvent.ACTION_DOWN, 20, 20, 0);
        hold(800);
        assertEquals(children + 1, content.getChildCount());
        // The current tab index, to come back to it after the first tab.
        int here = tabs.getTabHost().getCurrentTab();
        tabs.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        pass(300);
        tabs.getTabHost().getTabWidget().getChildTabViewAt(here).performClick();
        pass(300);
        // After the round trip the panel has been removed again.
        assertEquals(children, content.getChildCount());
    }

    @Test
    public void failedDownloadShowsError() throws IOException {
        File holiday = playOnTvFromOtherServer();
        // The source file is removed so the download fails.
        assertTrue(holiday.delete());
        longPressAndFling(screen.findViewById(R.id.btn_swipe_share), 20, 20, 150);
        // The error dialog (it closes itself after 2 s).
        assertTrue(until(5000, () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.image_err_dialog) != null));
        // The failed download leaves no file behind.
        assertFalse(new File(media, "Download/Holiday.mp4").exists());
    }

    /** The TV plays a video of another server, as another controller had it: the phone offers to share it. */
    private File playOnTvFromOtherServer() throws IOException {
        // Made under the temporary folder, so the file is deleted after the test.
        File holiday = tmp.newFile("holiday.mp4");
        Files.write(holiday.toPath(), mp4(30, 640, 480));
        File thumb = tmp.newFile("holiday-t.jpg");
        Files.write(thumb.toPath(), jpeg(Color.GREEN));
        tv.playFromOtherServer(holiday, thumb, "Holiday");
        View share = screen.findViewById(R.id.btn_swipe_share);
        // 64 is the width of the green JPEG given as thumbnail.
        assertTrue(until(2000, () -> share.getVisibility() == View.VISIBLE && bitmapWidth((ImageView) share) == 64));
        return holiday;
    }

    // ---- The way there

    /** From the launcher to the tab screen, through the TV list, and the phone-media tab. */
    private void open() {
        // Starts LogoActivity with the intent a launcher sends.
        Host.start(LogoActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        pass(1500);
        // The next activity started by the logo screen, the TV list.
        Activity devices = Host.next();
        pass(1500);
        ((ListView) devices.findViewById(R.id.viera_list)).getChildAt(0).performClick();
        pass(3000);
        tabs = (TabBaseActivity) Host.next();
        TabWidget widget = tabs.getTabHost().getTabWidget();
        // Tabs are found by their label text, not by index; there is no break, so every tab with
        // that label is clicked.
        for (int i = 0; i < widget.getTabCount(); i++) {
            if (text(widget.getChildTabViewAt(i), android.R.id.title).equals("Phone media")) {
                widget.getChildTabViewAt(i).performClick();
            }
        }
        // The result is not checked; if the tab never opens, the cast below fails.
        until(5000, () -> tabs.getCurrentActivity() instanceof DmsDmcActivity);
        screen = (DmsDmcActivity) tabs.getCurrentActivity();
        // Waits until the list has laid out at least one row.
        until(5000, () -> list().getChildCount() > 0);
    }

    private ListView list() {
        return (ListView) screen.findViewById(R.id.dms_list_view);
    }

    /** The list, or in landscape the grid. */
    private AbsListView shownView() {
        // getVisibility decides which one is shown, so the landscape grid counts once the list is
        // INVISIBLE.
        return list().getVisibility() == View.VISIBLE ? list() : (AbsListView) screen.findViewById(R.id.dms_grid_view);
    }

    /** The titles the list (or grid) shows. */
    private List<String> shown() {
        List<String> titles = new java.util.ArrayList<String>();
        AbsListView view = shownView();
        // A view with no adapter yet gives an empty list rather than an error.
        for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
            // Every adapter item is expected to be a ContentItem; its title is what the tests
            // compare.
            titles.add(((ContentItem) view.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Taps a folder and waits for its listing. */
    private void tap(String title) {
        // The listing before the tap; the wait ends once it differs and the view has laid out
        // rows.
        List<String> before = shown();
        click(title);
        // until's result is ignored, so if the listing never changes the method returns after 3 s.
        until(3000, () -> !shown().equals(before) && shownView().getChildCount() > 0
                && shownView().getVisibility() == View.VISIBLE);
    }

    /** Taps a file (on its title) to play it. */
    private void tapFile(String title) {
        click(title);
        // A fixed wait, as a file tap opens the player instead of changing the listing.
        pass(300);
    }

    private void click(String title) {
        AbsListView view = shownView();
        int at = shown().indexOf(title);
        // Fails with the current titles when the title is missing.
        assertTrue(title + " not in " + shown(), at >= 0);
        // A down event first, so the view has a touch before the click.
        touch(view, MotionEvent.ACTION_DOWN, 20, 20, 0);
        // getChildAt counts only visible rows, so the adapter position is shifted by the first
        // visible one: at 5 with 3 first visible gives child 2.
        view.performItemClick(view.getChildAt(at - view.getFirstVisiblePosition()), at, at);
    }

    private void back() {
        List<String> before = shown();
        screen.findViewById(R.id.dms_back_button).performClick();
        // Same wait as tap: the listing must change and have rows.
        until(3000, () -> !shown().equals(before) && shownView().getChildCount() > 0);
    }

    /** A video from the Video list, played on the TV with the player's TV button. */
    private PlaybackView videoOnTheTv(String title) {
        tap("Video");
        tapFile(title);
        PlaybackView player = player();
        // Prepared before the TV button, as in playsOnThePhone.
        prepared(player.findViewById(R.id.dmsc_video_player));
        player.findViewById(R.id.viera_play_button).performClick();
        pass(300);
        return player;
    }

    private PlaybackView player() {
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The player is a child of the activity's content view; the first one found is returned.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PlaybackView) {
                return (PlaybackView) content.getChildAt(i);
            }
        }
        // Fails the test when no player has been added.
        throw new AssertionError("no player");
    }

    /** The video is ready to play, as the platform's player reports it. */
    private static void prepared(VideoView video) {
        // The listener is called with no MediaPlayer, as the shadow holds it.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        pass(100);
    }

    private static MediaPlayer audio(PlaybackView player) {
        // Read from the private field audioPlayer, which the player has no getter for.
        return ReflectionHelpers.getField(player, "audioPlayer");
    }

    private byte[] read(String path) {
        try {
            return Files.readAllBytes(new File(media, path).toPath());
        } catch (IOException e) {
            // A missing file gives null, so a byte comparison against it fails.
            return null;
        }
    }

    private int thumb(int row) {
        View child = list().getChildAt(row);
        // -1 when the row is not laid out yet, so until keeps polling.
        return child == null ? -1 : bitmapWidth((ImageView) child.findViewById(R.id.thumb_icon));
    }

    private static int bitmapWidth(ImageView view) {
        // -1 for any drawable that is not a bitmap, such as none or a placeholder.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    private static String text(Object parent, int id) {
        // Takes either an Activity or a View as the place to look the id up.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    // ---- Touches, on the device's clock

    private static void touch(View view, int action, float x, float y, long after) {
        // Down time is set back by after; every caller passes 0, so each event is its own fresh
        // touch.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now - after, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Recycled once dispatched, as the event came from the pool.
        event.recycle();
    }

    /** Drags a seek bar's thumb from one point of its track to another, a step at a time. */
    private static void drag(SeekBar bar, float from, float to) {
        // The track excludes both paddings, so fractions map onto the thumb's range.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float y = bar.getHeight() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, bar.getPaddingLeft() + from * width, y, 0);
        for (int i = 1; i <= 10; i++) {
            // Ten moves in even steps: from 0.20 to 0.30 goes up 0.01 of the track each time.
            touch(bar, MotionEvent.ACTION_MOVE, bar.getPaddingLeft() + (from + (to - from) * i / 10) * width, y, 0);
        }
        touch(bar, MotionEvent.ACTION_UP, bar.getPaddingLeft() + to * width, y, 0);
        // Lets the seek bar's listeners act on the release.
        pass(100);
    }

    /** A long press on the view, then, once its panel shows, a quick flick by dy, as one gesture. */
    private void longPressAndFling(View view, float x, float y, float dy) {
        ViewGroup content = screen.findViewById(android.R.id.content);
        int children = content.getChildCount();
        // One down time for every event, so the view sees a single gesture.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The clock moves 800 ms while the finger stays down, to trigger the long press.
        hold(800);
        // The panel is a new child at index children and must have a width, i.e. be laid out,
        // before the flick.
        assertTrue(until(2000, () -> content.getChildCount() > children && content.getChildAt(children).getWidth() > 0));
        long t = SystemClock.uptimeMillis();
        for (int i = 1; i <= 3; i++) {
            // Three events 10 ms apart, the last an UP: dy of -120 moves y by -40, -80, -120, a
            // quick flick.
            view.dispatchTouchEvent(MotionEvent.obtain(down, t + 10 * i, i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP,
                    x, y + dy * i / 3, 0));
        }
        // Time for the flick's result, such as a send or a download, to start.
        pass(1500);
    }

    /** A finger held on the view for this time, then lifted. */
    private static void press(View view, long millis) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // Held in 50 ms slices so the repeating steps run between them; 1600 ms gives 32 slices.
        for (long held = 0; held < millis; held += 50) {
            hold(50);
        }
        touch(view, MotionEvent.ACTION_UP, 5, 5, 0);
        // Lets the release's commands reach the TV.
        pass(300);
    }

    /** The points the TV was told to seek to, in ms. */
    private static List<Long> seeks() {
        List<Long> points = new java.util.ArrayList<Long>();
        for (String seek : StandInTv.get(0).received("SEEK")) {
            long ms = 0;
            // The text after the first space is h:mm:ss: "0:01:02" gives (0 * 60 + 1) * 60 + 2 =
            // 62 s, i.e. 62000 ms.
            for (String part : seek.substring(seek.indexOf(' ') + 1).split(":")) {
                ms = ms * 60 + Long.parseLong(part);
            }
            points.add(ms * 1000);
        }
        return points;
    }

    // ---- Waiting

    /** Runs the main looper while the device's clock moves on a frame at a time, until the condition holds. */
    private static boolean until(long millis, Callable<Boolean> condition) {
        // The clock moves one 16 ms frame before each check, and the paused Choreographer then
        // delivers its frames.
        return Host.waitFor(millis, () -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            return condition.call();
        });
    }

    private static void pass(long millis) {
        // The condition never holds, so this always runs the full time.
        until(millis, () -> false);
    }

    /** The device's clock moves on by this time, frame by frame, as a finger is held down. */
    private static void hold(long millis) {
        // Runs the main looper's tasks due within this time, with no condition.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    // ---- The phone's media files

    /** Writes a file, a minute newer than the one before. */
    private void write(String path, byte[] bytes) throws IOException {
        // Paths may include a folder, created as needed.
        File file = new File(media, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        // Base plus a minute per entry at the root and per entry in the folder: clip.mp4 gives
        // base + 60000 * 1 + 60000 * 1, trip.mp4 base + 60000 * 1 + 60000 * 2.
        file.setLastModified(1700000000000L + 60000L * media.list().length + 60000L * file.getParentFile().list().length);
    }

    /** A WAV file of silence: 8 kHz, 8 bit, mono. */
    private static byte[] wav(int seconds) {
        // 44-byte header plus 8000 one-byte samples a second: 60 s gives 480044 bytes, the samples
        // left as zeros.
        ByteBuffer b = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size 36 + data, a 16-byte fmt chunk for PCM (1), one channel, 8000 Hz, 8000
        // bytes/s, block align 1, 8 bits, then the data size.
        b.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(8000 * seconds);
        return b.array();
    }

    /** The boxes of an MP4 file that give its length and picture size. */
    private static byte[] mp4(int seconds, int width, int height) {
        // 236 bytes in all, zero-filled, and big-endian by default as MP4 boxes are.
        ByteBuffer b = ByteBuffer.allocate(20 + 8 + 108 + 8 + 92);
        // ftyp box of 20 bytes: size, type and brand, version, compatible brand.
        b.putInt(20).put("ftypisom".getBytes()).putInt(0x200).put("isom".getBytes());
        // moov holds mvhd (108) and trak (100), 208 bytes with its own header.
        b.putInt(8 + 108 + 8 + 92).put("moov".getBytes());
        // Version/flags, creation and modification times at zero, timescale 1000, duration in ms:
        // 10 s gives 10000.
        b.putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0).putInt(1000).putInt(seconds * 1000);
        // The rest of mvhd stays zero, filling the box to 108 bytes.
        b.position(b.position() + 80);
        // trak's 100 bytes are its header and tkhd alone.
        b.putInt(8 + 92).put("trak".getBytes());
        b.putInt(92).put("tkhd".getBytes());
        // tkhd's fields before width and height stay zero; 8 + 76 + 8 gives its 92 bytes.
        b.position(b.position() + 76);
        b.putInt(width << 16).putInt(height << 16);
        return b.array();
    }

    /** A 64x48 JPEG picture of one colour. */
    private static byte[] jpeg(Color color) throws IOException {
        // 64x48, the width the thumbnail checks look for.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 64, 48);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded with ImageIO's JPEG writer, so the bytes come from the JVM, not Android.
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
