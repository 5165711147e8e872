/*
 * Tests that reach the TV-media browser through the launcher, the TV list, the first TV and the
 * Other tab, then browse, view, play, download and hand off files that TvMediaServer serves from a
 * temporary folder. setUp writes the folder tree: solid-colour JPEGs, plus data files that each
 * carry a sidecar .properties file holding metadata such as duration or title. A ShadowMediaPlayer
 * create listener records every player in creation order. open must run first, because it sets the
 * tabs, dmp and list fields that tap, row, drag, turn and await all read. Touches are sent as
 * synthetic MotionEvents, and the main looper is advanced by hand.
 */
package com.zennolor.pavc.viera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.CooperationDmpActivity;
import com.zennolor.pavc.viera.activity.DmpActivity;
import com.zennolor.pavc.viera.activity.LogoActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.common.ResourceInfo;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.stubs.Host;
import com.zennolor.pavc.viera.stubs.HostSurface;
import com.zennolor.pavc.viera.stubs.StandInTv;
import com.zennolor.pavc.viera.stubs.TvMediaServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/** The TV's media server, browsed and played on the phone, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class TvMediaTest {

    /**
     * A new root for each test, which setUp fills and hands to TvMediaServer.share.
     */
    @Rule
    public TemporaryFolder tree = new TemporaryFolder();

    /**
     * Index 0 is the first player created in the test, and a later playback in the same test adds
     * index 1.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    private StandInTv tv;
    private TabBaseActivity tabs;
    private DmpActivity dmp;
    private ListView list;

    @Before
    public void setUp() throws IOException {
        Host.boot();
        StandInTv.set("Living Room/US-1/VR_POWER,VR_DMS,VR_VGADMS,VR_TVMUTE");
        tv = StandInTv.get(0);
        // The listener is set before any playback, so no player is missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        image("Photos/a.jpg", Color.RED);
        image("Photos/b.jpg", Color.GREEN);
        image("Photos/c.jpg", Color.BLUE);
        file("Music/one.wav", 4000, "duration=0:00:05");
        file("Music/two.wav", 4000, "duration=0:00:07");
        file("Videos/clip.ts", 188 * 100, "duration=0:00:30\nresolution=640x360");
        file("Videos/movie.mp4", 5000, "duration=0:00:20\nresolution=640x360");
        // share is called only after every file is written; answered is a static hook reset here
        // so that a hook set by an earlier test cannot fire.
        TvMediaServer.share(tree.getRoot());
        TvMediaServer.answered = null;
    }

    @Test
    public void browseFoldersAndDetails() {
        open();
        // at the root the header shows the server's title, in a folder its path
        assertTrue(Host.text(dmp).matches("[^/\n]+\nMusic\nPhotos\nVideos\n"));
        tap("Photos");
        // In a folder the header becomes its path, /Photos, followed by the rows a, b and c.
        assertTrue(await(() -> Host.text(dmp).startsWith("/Photos\na\n")));
        ImageView thumb = row("a").findViewById(R.id.thumb_icon);
        // The source images are 320 pixels wide, so the thumbnail is loaded at 160, half that
        // width.
        assertTrue(await(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160));

        View detail = row("a").findViewById(R.id.detail_button);
        // Tapping at the centre of the detail button opens the details rather than the item that
        // the default x of 60 opens.
        tap("a", detail.getLeft() + detail.getWidth() / 2);
        String shown = Host.text(dmp);
        // The expected details are the date as yyyy-MM-dd HH:mm:ss, the size as the file's exact
        // byte length and the location as its path without the extension.
        assertTrue(shown, shown.matches("(?s).*Title\na\nDate\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\nFormat\nimage/jpeg\n"
                + "Size\n" + new File(tree.getRoot(), "Photos/a.jpg").length() + " bytes\nLocation\n/Photos/a\n"));

        // Each back press undoes one level: the first hides the details, the second returns to the
        // root, and the third leaves DmpActivity.
        dmp.findViewById(R.id.btn_dmp_back).performClick();
        assertEquals(View.GONE, dmp.findViewById(R.id.dmp_detail_screen).getVisibility());
        dmp.findViewById(R.id.btn_dmp_back).performClick();
        assertTrue(await(() -> Host.text(dmp).matches("[^/\n]+\nMusic\nPhotos\nVideos\n")));
        dmp.findViewById(R.id.btn_dmp_back).performClick();
        idle(100);
        assertTrue(!(tabs.getCurrentActivity() instanceof DmpActivity));
    }

    @Test
    public void folderGoneWhileListedShowsTheRoot() throws IOException {
        for (int i = 0; i < 60; i++) {
            // The names run from track00 to track59; the hook below deletes the folder only on the
            // request with start 0, so later pages of the same listing find it gone.
            file(String.format("Big/track%02d.wav", i), 100, "duration=0:00:01");
        }
        open();
        // the folder goes from the TV between the first page of its listing and the second
        TvMediaServer.answered = (id, start) -> {
            if (id.equals("Big") && start == 0) {
                for (File f : new File(tree.getRoot(), "Big").listFiles()) {
                    f.delete();
                }
                new File(tree.getRoot(), "Big").delete();
            }
        };
        tap("Big");
        assertTrue(Host.text(dmp), await(() -> Host.text(dmp).matches("[^/\n]+\nMusic\nPhotos\nVideos\n")));
    }

    @Test
    public void imageViewer() {
        open();
        tap("Photos");
        // Opening b means skip goes to c, then wraps to a, and back from a returns to c.
        tap("b");
        View player = dmp.findViewById(R.id.dmp_image_player_landscape);
        TextView name = player.findViewById(R.id.dmp_play_file_name);
        ImageView picture = player.findViewById(R.id.dmp_image_player);
        assertTrue(await(() -> "b".contentEquals(name.getText()) && picture.getDrawable() != null));
        player.findViewById(R.id.btn_dmp_skip).performClick();
        assertTrue(await(() -> "c".contentEquals(name.getText())));
        player.findViewById(R.id.btn_dmp_skip).performClick();
        assertTrue(await(() -> "a".contentEquals(name.getText())));
        player.findViewById(R.id.btn_dmp_back).performClick();
        assertTrue(await(() -> "c".contentEquals(name.getText())));

        // Play starts the slideshow: 15100 ms of idle time moves one step from c to a; after
        // pause, 31000 ms leaves it on a.
        player.findViewById(R.id.btn_dmp_play).performClick();
        idle(15100);
        assertTrue(await(() -> "a".contentEquals(name.getText())));
        player.findViewById(R.id.btn_dmp_pause).performClick();
        idle(31000);
        assertEquals("a", name.getText().toString());
        player.findViewById(R.id.btn_dmp_done).performClick();
        assertEquals(View.GONE, dmp.findViewById(R.id.dmp_image_player).getVisibility());
    }

    @Test
    public void videoThroughDlnaPlayerAndLocalPlayer() throws IOException {
        open();
        tap("Videos");
        tap("clip");
        // clip.ts is not played from its own path; the player gets a localhost URL ending in
        // temp.ts, whose bytes must equal the whole file.
        assertTrue(await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        String stream = source(players.get(0));
        assertTrue(stream, stream.matches("http://localhost:\\d+/temp.ts"));
        try (InputStream in = new URL(stream).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(tree.getRoot(), "Videos/clip.ts").toPath()), in.readAllBytes());
        }
        // played to its end, the stream closes the player
        assertTrue(await(() -> dmp.findViewById(R.id.dmp_media_player).getVisibility() == View.GONE));

        tap("movie");
        View player = dmp.findViewById(R.id.dmp_media_player_landscape);
        assertTrue(await(() -> players.size() == 2 && players.get(1).getState() == ShadowMediaPlayer.State.STARTED));
        // movie.mp4 is played straight from its /f/ path, and pause and play change the player
        // state at once, with no wait.
        assertTrue(source(players.get(1)).endsWith("/f/Videos/movie.mp4"));
        player.findViewById(R.id.btn_dmp_pause).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(1).getState());
        player.findViewById(R.id.btn_dmp_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        SeekBar time = player.findViewById(R.id.seekbar_dmp_time);
        idle(600);
        // Half of the 20-second duration gives a position of at least 9000 ms.
        drag(time, 0.5f);
        assertTrue(players.get(1).getCurrentPositionRaw() >= 9000);
        player.findViewById(R.id.btn_dmp_done).performClick();
        assertEquals(View.GONE, dmp.findViewById(R.id.dmp_media_player).getVisibility());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());

        // the TV's server no longer has the file: the library reports the error
        new File(tree.getRoot(), "Videos/clip.ts").delete();
        // The file is deleted before this tap, so the playback request fails, an error dialog
        // shows and the player view stays hidden.
        tap("clip");
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_err_dialog) != null));
        assertEquals("This content cannot be played",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_err_dialog)).getText().toString());
        assertEquals(View.GONE, dmp.findViewById(R.id.dmp_media_player).getVisibility());
    }

    @Test
    public void videoSkipAndBackShowTheItemPlayed() {
        // Listed as clip then movie, a skip from movie wraps to clip, whose name and fixed
        // modification time are shown; back returns to movie.
        new File(tree.getRoot(), "Videos/clip.ts").setLastModified(Instant.parse("2020-01-02T03:04:05Z").toEpochMilli());
        open();
        tap("Videos");
        tap("movie");
        View player = dmp.findViewById(R.id.dmp_media_player_landscape);
        TextView name = player.findViewById(R.id.dmp_play_file_name);
        TextView date = player.findViewById(R.id.dmp_play_file_date);
        assertTrue(await(() -> "movie".contentEquals(name.getText())));
        player.findViewById(R.id.btn_dmp_skip).performClick();
        assertEquals("clip", name.getText().toString());
        assertEquals("2020-01-02 03:04:05", date.getText().toString());
        player.findViewById(R.id.btn_dmp_back).performClick();
        assertEquals("movie", name.getText().toString());
    }

    @Test
    public void mpegSeekRestartsTheStreamFromTheNewPoint() throws IOException {
        // resume=0:00:05 makes playback start at 5000 or more, and the 30-second duration sets the
        // bar maximum to 30000.
        file("Videos/show.ts", 188 * 100, "duration=0:00:30\nresolution=640x360\nresume=0:00:05");
        open();
        tap("Videos");
        tap("show");
        assertTrue(await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        SeekBar time = dmp.findViewById(R.id.dmp_media_player_landscape).findViewById(R.id.seekbar_dmp_time);
        assertTrue(await(() -> time.getMax() == 30000 && time.getProgress() >= 5000));
        // Half of 30000 is 15000; after 600 ms more of playback the progress must lie in 15000 to
        // 16500, which shows the seek restarted from the new point.
        drag(time, 0.5f);
        assertTrue(await(() -> players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        idle(600);
        assertTrue(String.valueOf(time.getProgress()), time.getProgress() >= 15000 && time.getProgress() < 16500);
        byte[] content = Files.readAllBytes(new File(tree.getRoot(), "Videos/show.ts").toPath());
        try (InputStream in = new URL(source(players.get(0))).openStream()) {
            // The restarted stream must carry exactly the second half of the file, from byte 9400
            // of 18800.
            assertArrayEquals(Arrays.copyOfRange(content, content.length / 2, content.length), in.readAllBytes());
        }
    }

    @Test
    public void folderRefreshesAgainAfterAVideo() throws IOException {
        open();
        tap("Videos");
        tap("movie");
        assertTrue(await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        // The player is closed first; the live view is changed and news.mp4 added afterwards, then
        // update() must bring news into the folder.
        dmp.findViewById(R.id.dmp_media_player_landscape).findViewById(R.id.btn_dmp_done).performClick();
        // the TV's live view carries no update counter: the folder still refreshes
        tv.liveView = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<item id=\"LiveView_1\" parentID=\"0\" restricted=\"1\"><dc:title>News</dc:title></item></DIDL-Lite>";
        file("Videos/news.mp4", 5000, "duration=0:00:10");
        TvMediaServer.update();
        assertTrue(await(() -> Host.text(dmp).contains("\nnews\n")));
    }

    @Test
    public void musicMovesOnAtTheEnd() {
        open();
        tap("Music");
        tap("one");
        TextView name = dmp.findViewById(R.id.dmp_music_player_landscape).findViewById(R.id.dmp_play_file_name);
        assertTrue(await(() -> !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals("one", name.getText().toString());
        assertTrue(source(players.get(0)).endsWith("/f/Music/one.wav"));
        // one.wav lasts 5 s, so 5100 ms passes its end; the same player, index 0, is reused for
        // two.wav.
        idle(5100);
        assertTrue(await(() -> source(players.get(0)).endsWith("/f/Music/two.wav")
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals("two", name.getText().toString());
    }

    @Test
    public void liveViewShortcutChannelsMuteAndRefresh() throws IOException {
        // After back, the shortcut opens a new DmpActivity with the tuner player, so dmp and list
        // are read again.
        View shortcut = liveViewShortcut();
        dmp.findViewById(R.id.btn_dmp_back).performClick();
        idle(100);
        shortcut.performClick();
        idle(100);
        dmp = (DmpActivity) tabs.getCurrentActivity();
        list = dmp.findViewById(R.id.dmp_list_view);
        View player = dmp.findViewById(R.id.dmp_tuner_player_landscape);
        assertTrue(await(() -> player.isShown() && !players.isEmpty() && players.get(0).getState() == ShadowMediaPlayer.State.STARTED));
        assertEquals("Evening News", ((TextView) player.findViewById(R.id.text_live_view_program)).getText().toString());
        // the TV's live view changes: the player plays the new one
        file("LiveView_1.ts", 188 * 60, "title=Late News");
        TvMediaServer.update();
        assertTrue(await(() -> "Late News".contentEquals(((TextView) player.findViewById(R.id.text_live_view_program)).getText())));

        // the TV's picture is not known to be on: the buttons turn it on and change its channels
        player.findViewById(R.id.btn_dmp_tv_mute_on).performClick();
        player.findViewById(R.id.btn_dmp_ch_up).performClick();
        player.findViewById(R.id.btn_dmp_ch_down).performClick();
        // Until the screen state is reported as on, the buttons send MUTE_OFF and the DMS channel
        // keys; afterwards the plain channel keys are sent and the mute-off button shows, giving
        // the six keys in that order.
        tv.send("nrc", "X_ScreenState", "on");
        idle(100);
        assertEquals(View.VISIBLE, player.findViewById(R.id.btn_dmp_tv_mute_off).getVisibility());
        player.findViewById(R.id.btn_dmp_ch_up).performClick();
        player.findViewById(R.id.btn_dmp_ch_down).performClick();
        player.findViewById(R.id.btn_dmp_tv_mute_off).performClick();
        assertEquals(List.of("NRC_TV_MUTE_OFF-ONOFF", "NRC_DMS_CH_UP-ONOFF", "NRC_DMS_CH_DOWN-ONOFF",
                "NRC_CH_UP-ONOFF", "NRC_CH_DOWN-ONOFF", "NRC_TV_MUTE_ON-ONOFF"), tv.received("KEY"));

        player.findViewById(R.id.btn_dmp_done).performClick();
        // A file added after the live view, then update(), must still appear in Music, so
        // refreshing continues after the player closes.
        file("Music/three.wav", 4000, "duration=0:00:03");
        TvMediaServer.update();
        tap("Music");
        assertTrue(await(() -> Host.text(dmp).contains("three")));
    }

    @Test
    public void shortcutToALiveViewWithoutAnItemEndsTheWait() throws IOException {
        View shortcut = liveViewShortcut();
        // the TV's live view then has no item: its metadata comes back empty
        tv.liveView = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"></DIDL-Lite>";
        dmp.findViewById(R.id.btn_dmp_back).performClick();
        idle(100);
        shortcut.performClick();
        idle(100);
        // The empty metadata must still close the wait dialog that the shortcut opened.
        assertTrue(await(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    @Test
    public void longPressFlickDownloads() throws IOException {
        // External storage is marked mounted so that the public Downloads folder can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        tap("Photos");
        assertTrue(await(() -> Host.text(dmp).contains("\nb\n")));
        View row = row("b");
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The finger is held 1000 ms, then moves down 40 px three times 10 ms apart, and lifts at
        // y + 160 at 1040 ms, giving a long press followed by a downward flick.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000 + 10 * i, MotionEvent.ACTION_MOVE, x, y + 40 * i, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1040, MotionEvent.ACTION_UP, x, y + 160, 0));
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "b.jpg");
        // await waits until the saved file reaches full length before its bytes are compared.
        assertTrue(await(() -> saved.length() == new File(tree.getRoot(), "Photos/b.jpg").length()));
        assertArrayEquals(Files.readAllBytes(new File(tree.getRoot(), "Photos/b.jpg").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void flickPanelsKeepOneFrameWhenThePhoneTurns() {
        open();
        tap("Photos");
        assertTrue(await(() -> Host.text(dmp).contains("\nb\n")));
        ViewGroup content = dmp.findViewById(android.R.id.content);
        // A finger held on a row: its panel, as the phone turns.
        View row = row("b");
        long down = press(list, row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        // The panel that the held finger opens is the last child of the content view, and it is
        // taken before the turn.
        ViewGroup panel = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        turn("+land");
        // After the turn to landscape the panel must hold exactly two children, not a second frame
        // added beside the first.
        assertEquals(2, panel.getChildCount());
        // Turned back and lifted, the panel closes.
        turn("+port");
        // The up event at 10,10 ends the press started by press, with the same down time.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(1000);
        // A finger held on a picture: its jump bar, as the phone turns.
        tap("b");
        View picture = dmp.findViewById(R.id.dmp_image_player_landscape).findViewById(R.id.dmp_image_player);
        press(picture, picture.getWidth() / 2f, picture.getHeight() / 2f);
        ViewGroup bar = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        turn("+land");
        assertEquals(2, bar.getChildCount());
    }

    @Test
    public void dtcpItemHandedToThePullApp() throws IOException {
        PackageInfo pull = new PackageInfo();
        pull.packageName = "com.zennolor.dlna.pull100";
        // With the pull package installed, a DTCP item (dtcp=true) is handed to it by an intent
        // instead of being played.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pull);
        file("Recordings/show.ts", 188 * 10, "duration=0:30:00\nresolution=640x360\ndtcp=true");
        open();
        tap("Recordings");
        tap("show");
        Intent pulled = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The expected UUID is the TV's udn with "-0200-" replaced by "-0300-" and "uuid:" put in
        // front.
        String udn = "uuid:" + tv.udn.replace("-0200-", "-0300-");
        // The extras are in order UUID, item id, update id "1" and resume "0".
        assertEquals(List.of(udn, "Recordings/show.ts", "1", "0"), extras(pulled));

        Activity form = Host.start(CooperationDmpActivity.class, new Intent());
        // The form opens filled with the UUID of the last pull.
        assertEquals(udn, ((TextView) form.findViewById(R.id.pmc_test_uuid)).getText().toString());
        ((TextView) form.findViewById(R.id.pmc_test_item)).setText("Recordings/other.ts");
        ((TextView) form.findViewById(R.id.pmc_test_update)).setText("7");
        ((TextView) form.findViewById(R.id.pmc_test_resume)).setText("90");
        form.findViewById(R.id.pmc_test_button).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(pulled.getAction(), sent.getAction());
        assertEquals(List.of(udn, "Recordings/other.ts", "7", "90"), extras(sent));
        // An empty resume point sends nothing; with no app that takes the action, the tap does nothing.
        ((TextView) form.findViewById(R.id.pmc_test_resume)).setText("");
        form.findViewById(R.id.pmc_test_button).performClick();
        // An empty resume field makes the button start nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // From here an activity is started only when some installed app resolves the intent, and
        // none handles the pull action, so nothing is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ((TextView) form.findViewById(R.id.pmc_test_resume)).setText("90");
        form.findViewById(R.id.pmc_test_button).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A res entry as the TV's DIDL-Lite gives it: a recording above 2 GB, an application/ type. */
    @Test
    public void resourceEntryOfALargeRecordingAndAnApplicationType() {
        ResourceInfo res = new ResourceInfo();
        res.setSize("3221225472");
        // 3221225472 is above the int maximum of 2147483647, so the size must be kept as a long.
        assertEquals(3221225472L, res.getSize());
        res.setProtocolInfo("http-get:*:application/ogg:DLNA.ORG_OP=01");
        // The MIME type is the third colon-separated field of protocolInfo, here application/ogg.
        assertEquals("application/ogg", res.getMimeType());
    }

    private static String source(ShadowMediaPlayer player) {
        // The URL is read by reflection from the private dataSource field of the player's data
        // source.
        return ReflectionHelpers.getField(player.getDataSource(), "dataSource");
    }

    /** The pull intent's UUID, item id, update id and resume values. */
    private static List<Object> extras(Intent intent) {
        // Keys are matched by suffix, so any prefix works; values come in the order of the names
        // array, and a missing key is simply left out, which shortens the list.
        List<Object> values = new ArrayList<Object>();
        for (String name : new String[] { "UUID", "ITEM_ID", "UPDATE_ID", "RESUME_INFO" }) {
            for (String key : intent.getExtras().keySet()) {
                if (key.endsWith("EXTRA_DLNA_" + name)) {
                    values.add(String.valueOf(intent.getExtras().get(key)));
                }
            }
        }
        return values;
    }

    /** The TV has a live view ("Evening News"): the TV-media tab opens and its shortcut shows. */
    private View liveViewShortcut() throws IOException {
        // Writing LiveView_1 and calling update() after open makes the TV report a live view,
        // which shows the shortcut on the tab screen.
        file("LiveView_1.ts", 188 * 50, "title=Evening News");
        open();
        TvMediaServer.update();
        View shortcut = tabs.findViewById(R.id.btn_dmp_shortcut);
        assertTrue(await(() -> shortcut.getVisibility() == View.VISIBLE));
        return shortcut;
    }

    /** Launcher, TV list, first TV, then the TV-media tab from the Other tab's list. */
    private void open() {
        Host.start(LogoActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Activity devices = next();
        ListView found = devices.findViewById(R.id.viera_list);
        assertTrue(await(() -> found.getChildCount() > 0));
        found.getChildAt(0).performClick();
        tabs = (TabBaseActivity) next();
        // Tab 4 is the Other tab; its list item is found by its "TV Media" label and clicked
        // through its visible child view.
        tabs.getTabHost().setCurrentTab(4);
        idle(100);
        ListView other = tabs.getCurrentActivity().findViewById(R.id.setting_list);
        for (int i = 0; i < other.getAdapter().getCount(); i++) {
            if ("TV Media".equals(other.getAdapter().getItem(i))) {
                other.performItemClick(other.getChildAt(i), i, i);
            }
        }
        idle(100);
        dmp = (DmpActivity) tabs.getCurrentActivity();
        list = dmp.findViewById(R.id.dmp_list_view);
        // dmp and list are set here, and every helper that follows reads them.
        assertTrue(await(() -> list.getChildCount() > 0));
    }

    /** The row of the list that shows this title. */
    private View row(String title) {
        // Only the rows laid out are searched; a title that is missing fails with the screen text
        // in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.media_title)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not listed in " + Host.text(dmp));
    }

    private void tap(String title) {
        tap(title, 60);
    }

    /** A finger's tap on a row of the list at this x. */
    private void tap(String title, float x) {
        // The title must appear as a whole line of the screen text before the row is looked up.
        assertTrue(await(() -> list.getChildCount() > 0 && Host.text(dmp).contains("\n" + title + "\n")));
        View row = row(title);
        float y = row.getTop() + row.getHeight() / 2f;
        ViewGroup content = dmp.findViewById(android.R.id.content);
        int children = content.getChildCount();
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up are 50 ms apart, a tap rather than a long press, and the 300 ms idle lets it
        // take effect.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** A finger's drag of the bar's thumb to this part of its length. */
    private void drag(SeekBar bar, float part) {
        float y = bar.getHeight() / 2f;
        // The part is mapped onto the track between the paddings: for a width of 200 with padding
        // 10 on each side, 0.5 gives 10 + 0.5 × 180 = 100.
        float x = bar.getPaddingLeft() + part * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** A finger put down on the view and held there; the time it went down. */
    private static long press(View view, float x, float y) {
        long down = SystemClock.uptimeMillis();
        // The finger is held for 1000 ms with no up event; the caller sends the up later using the
        // returned down time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        return down;
    }

    /**
     * The phone turns: the screens, which handle it themselves, are told, and the window takes
     * the display's new size.
     */
    private void turn(String orientation) {
        // The qualifiers change the configuration; both screens are told of it directly, and
        // callDispatchResized lays the window out at the new size.
        RuntimeEnvironment.setQualifiers(orientation);
        tabs.onConfigurationChanged(tabs.getResources().getConfiguration());
        dmp.onConfigurationChanged(dmp.getResources().getConfiguration());
        ((ShadowViewRootImpl) Shadow.extract(tabs.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
        idle(300);
    }

    private Activity next() {
        // A started activity must be recorded first, and Host.next then takes it.
        assertTrue(await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        return Host.next();
    }

    /**
     * Runs the main thread, its clock in small steps, while background work goes on, until the
     * condition holds; the surfaces of the video shown come up meanwhile, as on a device.
     */
    private boolean await(Callable<Boolean> condition) {
        // Every check first runs the main looper for 20 ms and, once tabs exists, creates the
        // surfaces under its decor view; the 10000 is passed to waitFor.
        return Host.waitFor(10000, () -> {
            idle(20);
            if (tabs != null) {
                HostSurface.create(tabs.getWindow().getDecorView());
            }
            return condition.call();
        });
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward, running every task due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void image(String path, Color color) throws IOException {
        // A 320 by 240 image in one colour is written as JPEG, with missing parent folders
        // created.
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        File file = new File(tree.getRoot(), path);
        file.getParentFile().mkdirs();
        ImageIO.write(image, "jpg", file);
    }

    private void file(String path, int size, String meta) throws IOException {
        File file = new File(tree.getRoot(), path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // Byte i is i*7 plus the path length, so files and offsets differ: "Music/one.wav" has
            // length 13 and gives 13, 20, 27 and so on, which lets a shifted or truncated stream
            // be detected.
            data[i] = (byte) (i * 7 + path.length());
        }
        Files.write(file.toPath(), data);
        // The metadata goes to a sidecar file named after the data file with ".properties" added,
        // one key=value per line.
        Files.write(new File(file.getPath() + ".properties").toPath(), meta.getBytes());
    }
}
