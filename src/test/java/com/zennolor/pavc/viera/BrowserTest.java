/*
 * Robolectric tests of the browser tab and bookmark screen. Each test drives the app through Host
 * from the TV list to the tab screen and checks what StandInTv received. Helpers reach the Browser
 * tab, read its web view's shadow, advance the main looper clock, long-press the page to use the
 * overlay buttons, and open the action menu. The tests cover URLs loaded and typed, URLs sent to
 * the TV, a page pulled back from the TV's browser, URLs shared into the app, and bookmark add,
 * open, delete, limit and file storage.
 */
package com.zennolor.pavc.viera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zennolor.pavc.viera.activity.BookmarkActivity;
import com.zennolor.pavc.viera.activity.BrowserModeActivity;
import com.zennolor.pavc.viera.activity.CursorActivity;
import com.zennolor.pavc.viera.activity.DeviceSelectActivity;
import com.zennolor.pavc.viera.activity.TabBaseActivity;
import com.zennolor.pavc.viera.common.StringPairList;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.stubs.Host;
import com.zennolor.pavc.viera.stubs.StandInTv;

import java.io.File;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * TV description handed to Host.connect and StandInTv.set; some tests append further
     * comma-separated entries such as VR_VECTOR to it.
     */
    private static final String TV = "Living Room/US-1/VR_BROWSER";
    /**
     * A mobile-site URL; the tests assert that when the page holds it, the TV receives PC rather
     * than this string.
     */
    private static final String MOBILE = "http://m.youtube.com/watch?v=1";
    private static final String PC = "http://www.youtube.com/watch?v=1";

    /** From the launcher through the TV list, tapping the first TV: the tab screen, connected. */
    private static TabBaseActivity tabs(String tvs) {
        // Asserting CONNECTED here means every test that uses this helper starts with the
        // controller connected before it touches the tabs.
        TabBaseActivity tabs = Host.connect(tvs);
        assertEquals(LibraryState.CONNECTED, TvController.getInstance().getState());
        return tabs;
    }

    /** Taps the tab labelled "Browser". */
    private static BrowserModeActivity browserTab(TabBaseActivity tabs) {
        TabWidget bar = tabs.getTabHost().getTabWidget();
        // The loop does not stop at the match; if no tab is labelled Browser, the current tab's
        // activity is returned and the cast throws ClassCastException.
        for (int i = 0; i < bar.getTabCount(); i++) {
            if ("Browser".equals(((TextView) bar.getChildTabViewAt(i).findViewById(android.R.id.title)).getText().toString())) {
                bar.getChildTabViewAt(i).performClick();
            }
        }
        return (BrowserModeActivity) tabs.getCurrentActivity();
    }

    private static ShadowWebView page(Activity browser) {
        return shadowOf((WebView) browser.findViewById(R.id.webView));
    }

    /**
     * Advances the main looper's clock so that delayed messages due within millis run, such as the
     * long-press timer.
     */
    private static void idle(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Long-presses the page, then lifts the finger over the overlay's button; false if it isn't shown. */
    private static boolean longPressAndReleaseOn(BrowserModeActivity browser, int button) {
        View web = browser.findViewById(R.id.webView);
        long down = SystemClock.uptimeMillis();
        // The finger goes down at (100, 100) in the web view and is held for a second of looper
        // time, so the long press can bring up the overlay.
        web.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle(1000);
        // The button is looked up only after the overlay should be showing; its hit rectangle
        // gives the point to lift over.
        View target = browser.findViewById(button);
        Rect hit = new Rect();
        target.getHitRect(hit);
        View area = browser.findViewById(R.id.linear_layout_web);
        // The lift point is the button's centre minus linear_layout_web's left and top. For a
        // centre of (300, 900) and an area at (0, 120), the finger lifts at (300, 780). The down
        // time stays that of the first event, so both events form one gesture.
        web.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                hit.centerX() - area.getLeft(), hit.centerY() - area.getTop(), 0));
        idle(1000);
        // Visibility is read after the release, so a button the overlay never showed yields false.
        return target.getVisibility() == View.VISIBLE;
    }

    private static void menu(BrowserModeActivity browser, int item) {
        // Opens the action menu and picks a row by index; the first test shows the rows in the
        // order Open in browser, Back, Forward, Reload.
        browser.findViewById(R.id.buttonAction).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void browsesTheStartPageATypedUrlAndTheMenu() {
        BrowserModeActivity browser = browserTab(tabs(TV));
        WebView web = browser.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(web);
        // The Browser tab loads this start page by itself when it is first shown.
        assertEquals("http://www.google.com/", page.getLastLoadedUrl());

        EditText url = browser.findViewById(R.id.editTextUrl);
        url.setText("http://example.org/a");
        // The GO editor action is what loads the typed address.
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.org/a", page.getLastLoadedUrl());

        // The page engine keeps the history the menu walks.
        page.pushEntryToHistory("http://www.google.com/");
        page.pushEntryToHistory("http://example.org/a");
        menu(browser, 1);
        // The menu dialog opened just above is still the latest dialog, so its items can be read
        // here.
        assertEquals("[Open in browser, Back, Forward, Reload]",
                Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        assertEquals("http://www.google.com/", web.getUrl());
        menu(browser, 2);
        assertEquals("http://example.org/a", web.getUrl());
        menu(browser, 3);
        assertEquals(1, page.getReloadInvocations());
        // Index 0 hands the current page to another app through an ACTION_VIEW intent, which the
        // application shadow records as the next started activity.
        menu(browser, 0);
        Intent external = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("http://example.org/a", external.getDataString());
    }

    @Test
    public void theOverlaysTopButtonSendsThePageToTheTvAndOpensTheTouchpad() {
        // VR_VECTOR is added so that the touchpad exists for the top button to open.
        TabBaseActivity tabs = tabs(TV + ",VR_VECTOR");
        BrowserModeActivity browser = browserTab(tabs);
        EditText url = browser.findViewById(R.id.editTextUrl);
        url.setText(MOBILE);
        url.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(longPressAndReleaseOn(browser, R.id.ope_flm_btn_top));
        StandInTv tv = StandInTv.get(0);
        // The condition holds only when the TV has received exactly one URL, the PC form, and the
        // tab screen has switched to the touchpad.
        assertTrue(Host.waitFor(5000, () -> tv.received("URL").equals(Collections.singletonList(PC))
                && tabs.getCurrentActivity() instanceof CursorActivity));
    }

    @Test
    public void withTheTvsBrowserUpItsPageIsPulledByTheOverlaysBottomButtonAndTheHeader() {
        TabBaseActivity tabs = tabs(TV);
        BrowserModeActivity browser = browserTab(tabs);
        page(browser).performSuccessfulPageLoadClientCallbacks();
        StandInTv tv = StandInTv.get(0);
        // Starting the TV's browser is what makes the tab screen report it through isDmpAvailable,
        // which the bottom button depends on.
        tv.browser.start();
        assertTrue(Host.waitFor(5000, tabs::isDmpAvailable));
        assertTrue(longPressAndReleaseOn(browser, R.id.ope_flm_btn_bottom));
        // The bottom button pulls the TV's page into the web view, and the next assertion checks
        // that it reached the URL field too.
        assertTrue(Host.waitFor(5000, () -> tv.browser.page.equals(page(browser).getLastLoadedUrl())));
        assertEquals(tv.browser.page, ((EditText) browser.findViewById(R.id.editTextUrl)).getText().toString());

        // Changing the TV's page after the pull checks that the header shortcut fetches the page
        // again rather than reusing the old one.
        tv.browser.page = "http://example.org/on-tv";
        // Leaving for tab 0 shows that the shortcut belongs to the tab screen and brings the
        // browser tab back when clicked.
        tabs.getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        View shortcut = tabs.findViewById(R.id.btn_dmp_shortcut);
        assertEquals(View.VISIBLE, shortcut.getVisibility());
        shortcut.performClick();
        assertTrue(tabs.getCurrentActivity() == browser);
        assertTrue(Host.waitFor(5000, () -> "http://example.org/on-tv".equals(page(browser).getLastLoadedUrl())));
        // Nothing was sent to the TV during the whole test; pulling a page only reads it.
        assertTrue(tv.received("URL").isEmpty());
    }

    @Test
    public void anAppWithAnEmptyResourceIdOnTheTvTakesTheBrowsersPlace() {
        TabBaseActivity tabs = tabs(TV);
        browserTab(tabs);
        StandInTv tv = StandInTv.get(0);
        tv.browser.start();
        assertTrue(Host.waitFor(5000, tabs::isDmpAvailable));
        // After this X_AppInfo event, isDmpAvailable turns false even though the TV's browser had
        // been started.
        tv.send("nrc", "X_AppInfo", "vc_app:browser:resource_id=");
        assertTrue(Host.waitFor(5000, () -> !tabs.isDmpAvailable()));
    }

    @Test
    public void withTheTvsBrowserClosedTheOverlayHasNoBottomButton() {
        BrowserModeActivity browser = browserTab(tabs(TV));
        // The TV's browser was never started, so the overlay does not show its bottom button.
        assertFalse(longPressAndReleaseOn(browser, R.id.ope_flm_btn_bottom));
        idle(1000);
        // After another second the start page is still the last one loaded, so the release over
        // the hidden button loaded nothing.
        assertEquals("http://www.google.com/", page(browser).getLastLoadedUrl());
    }

    @Test
    public void aSharedUrlGoesToTheTvListThenToTheBrowserTabAndTheTv() {
        // Boots without connecting, so no TV has been chosen yet.
        Host.boot();
        StandInTv.set(TV);
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, MOBILE);
        TabBaseActivity nothingSaved = Host.start(TabBaseActivity.class, share);
        // With no TV saved, the share finishes the tab screen and the next started activity is the
        // TV list.
        assertTrue(nothingSaved.isFinishing());
        assertTrue(Host.next(10000) instanceof DeviceSelectActivity);

        // After one connection, the same share opens straight onto the browser tab, loads the
        // shared URL, and sends its PC form to the TV once.
        tabs(TV);
        TabBaseActivity tabs = Host.start(TabBaseActivity.class, share);
        BrowserModeActivity browser = (BrowserModeActivity) tabs.getCurrentActivity();
        assertEquals(MOBILE, page(browser).getLastLoadedUrl());
        assertEquals(Collections.singletonList(PC), StandInTv.get(0).received("URL"));
    }

    @Test
    public void aUrlSharedWhileTheTvIsAwayWaitsForItToComeBack() {
        tabs(TV);
        StandInTv tv = StandInTv.get(0);
        tv.setPresent(false, false);
        // With the TV gone, the controller falls back to CONNECTING, which is the state the share
        // arrives in.
        assertTrue(Host.waitFor(5000, () -> TvController.getInstance().getState() == LibraryState.CONNECTING));

        TabBaseActivity tabs = Host.start(TabBaseActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, MOBILE));
        ProgressDialog connecting = null;
        // Keeps the last ProgressDialog among the shown dialogs; connecting stays null if none was
        // shown.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            connecting = shown instanceof ProgressDialog ? (ProgressDialog) shown : connecting;
        }
        assertEquals("Loading…", shadowOf(connecting).getMessage());
        assertTrue(connecting.isShowing());
        // The shared URL is held, not sent, while the TV is away.
        assertTrue(tv.received("URL").isEmpty());
        tv.present = true; // back before the library's background search tells of it: the app's reconnect finds it
        // connecting is reassigned in the loop, so the lambda cannot capture it; this effectively
        // final copy can be.
        Dialog dialog = connecting;
        // Sending and the dialog's dismissal are awaited together, and the URL must then have
        // arrived exactly once.
        assertTrue(Host.waitFor(10000, () -> !tv.received("URL").isEmpty() && !dialog.isShowing()));
        assertEquals(Collections.singletonList(PC), tv.received("URL"));
    }

    private static BookmarkActivity bookmarks(BrowserModeActivity browser) {
        browser.findViewById(R.id.buttonBookmark).performClick();
        // The bookmark screen is the next activity started; Host.run then lets its list lay out
        // its rows before rows reads them.
        BookmarkActivity bookmarks = (BookmarkActivity) Host.next(10000);
        Host.run(100);
        return bookmarks;
    }

    private static String rows(BookmarkActivity bookmarks) {
        ListView list = bookmarks.findViewById(R.id.bookmarkListView);
        StringBuilder names = new StringBuilder();
        // Only the laid-out child rows are read, not every adapter item, and each name is followed
        // by a semicolon, as in Google;Example;.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.append(((TextView) list.getChildAt(i).findViewById(R.id.textBookmarkName)).getText()).append(';');
        }
        return names.toString();
    }

    @Test
    public void bookmarksAreAddedOpenedDeletedAndKept() {
        TabBaseActivity tabs = tabs(TV);
        BrowserModeActivity browser = browserTab(tabs);
        EditText url = browser.findViewById(R.id.editTextUrl);
        url.setText("http://example.org/a");
        url.onEditorAction(EditorInfo.IME_ACTION_GO);

        BookmarkActivity bookmarks = bookmarks(browser);
        // A fresh install lists a single bookmark, Google.
        assertEquals("Google;", rows(bookmarks));
        bookmarks.findViewById(R.id.btn_bookmark_add).performClick();
        AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = add.findViewById(R.id.edittextBookmarkAddName);
        // The add dialog fills its URL field with the page currently loaded.
        assertEquals("http://example.org/a", ((EditText) add.findViewById(R.id.edittextBookmarkAddURL)).getText().toString());
        assertEquals("Name", ((TextView) add.findViewById(R.id.text_bookmark)).getText().toString());
        name.setText("Example");
        add.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.run(100);
        assertEquals("Google;Example;", rows(bookmarks));

        ListView list = bookmarks.findViewById(R.id.bookmarkListView);
        // Opening a row returns to the tab screen and loads that bookmark's URL, which has no
        // trailing slash, unlike the start page.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(Host.back() == tabs);
        assertEquals("http://www.google.com", page(browser).getLastLoadedUrl());

        bookmarks = bookmarks(browser);
        assertEquals("Google;Example;", rows(bookmarks));
        bookmarks.findViewById(R.id.btn_bookmark_edit).performClick();
        // Edit mode announces itself with this toast before any row is ticked.
        assertEquals("Tick the bookmarks to delete", ShadowToast.getTextOfLatestToast());
        list = bookmarks.findViewById(R.id.bookmarkListView);
        Host.run(100);
        // Ticking the first row, Google, and then pressing delete removes only that row.
        list.getChildAt(0).findViewById(R.id.checkboxDeleteState).performClick();
        bookmarks.findViewById(R.id.btn_bookmark_delete).performClick();
        Host.run(100);
        assertEquals("Example;", rows(bookmarks));
        bookmarks.findViewById(R.id.btn_bookmark_back).performClick();
        assertTrue(Host.back() == tabs);
        assertEquals("http://www.google.com", page(browser).getLastLoadedUrl());
        assertEquals("Example;", rows(bookmarks(browser)));
        // The bookmarks are kept in this file in the app's files directory, which the next test
        // writes directly.
        assertTrue(new File(tabs.getFilesDir(), "BookmarkData.dat").isFile());
    }

    @Test
    public void atFiveHundredBookmarksAddDoesNothingAndBackLeavesDeleteMode() throws Exception {
        TabBaseActivity tabs = tabs(TV);
        // Builds 500 bookmarks and serializes them as a StringPairList into BookmarkData.dat,
        // which the bookmark screen then lists, as the count check shows.
        StringPairList saved = new StringPairList();
        for (int i = 0; i < 500; i++) {
            saved.add("Page " + i, "http://example.org/" + i);
        }
        // try-with-resources closes the stream, so the file is complete before the bookmark screen
        // opens.
        try (ObjectOutputStream out = new ObjectOutputStream(tabs.openFileOutput("BookmarkData.dat", Context.MODE_PRIVATE))) {
            out.writeObject(saved);
        }
        BookmarkActivity bookmarks = bookmarks(browserTab(tabs));
        ListView list = bookmarks.findViewById(R.id.bookmarkListView);
        assertEquals(500, list.getCount());
        // Add at the limit opens no dialog, so the latest dialog is still the same object as
        // before the click.
        Dialog before = ShadowDialog.getLatestDialog();
        bookmarks.findViewById(R.id.btn_bookmark_add).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == before);

        bookmarks.findViewById(R.id.btn_bookmark_edit).performClick();
        Host.run(100);
        CheckBox first = list.getChildAt(0).findViewById(R.id.checkboxDeleteState);
        assertEquals(View.VISIBLE, first.getVisibility());
        first.performClick();
        // Back pressed in delete mode leaves the mode rather than the screen, and Add becomes
        // visible again.
        bookmarks.findViewById(R.id.btn_bookmark_back).performClick();
        Host.run(100);
        assertFalse(bookmarks.isFinishing());
        assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.btn_bookmark_add).getVisibility());
        bookmarks.findViewById(R.id.btn_bookmark_edit).performClick();
        // Entering edit mode again and deleting at once removes nothing, so the tick made before
        // Back did not carry over.
        bookmarks.findViewById(R.id.btn_bookmark_delete).performClick();
        assertEquals(500, list.getCount());
    }
}
