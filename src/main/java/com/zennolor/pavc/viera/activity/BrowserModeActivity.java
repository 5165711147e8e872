/*
 * In-app web browser tab that can pass the current page to the TV. A long press on the WebView
 * raises a SwipeFrameView overlay; while it is up, onTouch feeds it every touch, and onSwipe runs
 * a BrowserModeTask and removes the overlay. Text shared into the app reaches onResume through the
 * parent tab screen. It is sent at once when connected; otherwise it waits for the connect result
 * reported to onStateChanged. The action menu and the bookmark screen drive the WebView's
 * navigation.
 */
package com.zennolor.pavc.viera.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.ErrorToast;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.common.UrlConverter;
import com.zennolor.pavc.viera.connection.BrowserModeTask;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.StateListener;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;
import com.zennolor.pavc.viera.view.OnSwipeListener;
import com.zennolor.pavc.viera.view.SwipeFrameView;

public class BrowserModeActivity extends BaseActivity implements
DialogInterface.OnClickListener, GestureDetector.OnGestureListener,
View.OnClickListener, View.OnTouchListener, StateListener, OnSwipeListener {
	
	WebView webView;
	EditText urlEdit;
	ProgressBar progressBar;
	
	private AlertDialog.Builder menuBuilder;
	/**
	 * Kept so onPause can dismiss a menu still showing.
	 */
	private AlertDialog menuDialog = null;
	/**
	 * Built lazily in onLongPress and nulled in onSwipe, so the first long press after a swipe
	 * builds a fresh one.
	 */
	private SwipeFrameView overlay;
	/**
	 * True from a long press until a swipe ends it; while true, onTouch sends events to the
	 * overlay.
	 */
	private Boolean longPressed;
	/**
	 * Set from the controller's browser state in onCreate and from onAppInfoChanged, which also
	 * passes it to the parent as DMP availability.
	 */
	private boolean remoteMode = false;
	private GestureDetector gestureDetector = null;
	/**
	 * The dialog and pending URL live only between a connect started in onResume and the next
	 * CONNECTED or DISCONNECTED state.
	 */
	private ProgressDialog connectDialog;
	private String pendingUrl;

	/**
	 * Returns false when startActivity throws, for example when no app can handle the URL.
	 */
	private boolean openExternal(String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		} catch(Exception e) {
			return false;
		}
	}
	
	private void sendUrlToTv() {
		// Does nothing until a device is selected; the task gets mode 1 and no URL here, unlike
		// the swipe path with mode 0.
		if(TvController.getInstance().getDevice() != null) {
			final BrowserModeTask task = new BrowserModeTask(this, webView, 1, null);
			task.execute();
		}
	}
	
	/**
	 * Switches the parent tab activity to mode 1.
	 */
	public final void openTopTab() {
		 // Assumes the screen is hosted by TabBaseActivity; any other parent fails the cast.
		 final TabBaseActivity tabBaseActivity = (TabBaseActivity)getParent();
		 tabBaseActivity.switchToMode(1);
	}
	
	@Override
	public final void onSwipe(int direction) {
		longPressed = false;
		overlay.setVisibility(View.GONE);
		// Dropping the reference makes the next long press build a new overlay.
		overlay = null;
		// Direction 4 repeats the DMP check the overlay used for its bottom images; direction 1
		// converts the edit text with UrlConverter and sends it. Any other direction only closes
		// the overlay.
		switch(direction) {
		case 4:
			if(((TabBaseActivity)getParent()).isDmpAvailable()) {
				sendUrlToTv();
			}
			break;
		case 1:
			final String url = UrlConverter.convertToPcUrl(urlEdit.getText().toString());

			final TvController tvController = TvController.getInstance();
			if(tvController.getDevice() != null) {
				final BrowserModeTask task = new BrowserModeTask(this, webView, 0, url);
				task.execute();
			}
			break;
		}
	}

	@Override
	public final void onStateChanged(LibraryState state) {
		if(state == LibraryState.CONNECTED) {
			if(connectDialog != null) {
				connectDialog.dismiss();
				connectDialog = null;
			}
			// The listener is removed on either final state, so later changes no longer reach this
			// screen; other states are ignored while the dialog keeps waiting.
			TvController.getInstance().removeListener(this);
			if(pendingUrl != null) {
				TvController.getInstance().sendUrlToBrowser(pendingUrl);
			}
			// Cleared after sending so a later CONNECTED does not send it again.
			pendingUrl = null;
		}
		else if(state == LibraryState.DISCONNECTED) {
			if(connectDialog != null) {
				connectDialog.dismiss();
				connectDialog = null;
			}
			// A failed connect drops the URL unsent and shows ErrorToast code 30.
			TvController.getInstance().removeListener(this);
			pendingUrl = null;
			(new ErrorToast(this)).showError(30);
		}
	}

	@Override
	public final void onError(ErrorCode errorCode) {
	}

	@Override
	public final void onUpdate() {
		// Each update from the controller runs the transfer again when a device is selected.
		sendUrlToTv();
	}

	@Override
	public final boolean onAppInfoChanged(int mode) {
		// Only mode 1 counts as remote; every other value turns it off, and the event is always
		// reported as handled.
		switch(mode) {
		case 1:
			remoteMode = true;
			break;
		default:
			remoteMode = false;
			break;
		}
		TabBaseActivity parent = (TabBaseActivity)getParent();
		parent.setDmpAvailable(remoteMode);

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a bookmark pick returns RESULT_OK with a URL; a cancelled bookmark screen leaves
		// the page as it is. The parent's SHOW_NEW_APP_DIALOG extra is set after any result.
		if(resultCode == RESULT_OK) {
			final String url = intent.getStringExtra("URL");
			if(url != null) {
				urlEdit.setText(url);
				webView.loadUrl(url);
			}
		}
		((TabBaseActivity)getParent()).getIntent().putExtra("SHOW_NEW_APP_DIALOG", true);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the item's index in the items array built in onCreate, so the two orders must
		// match: 0 opens outside, 1 goes back, 2 forward, 3 reloads.
		switch(which) {
		case 0:
			openExternal(urlEdit.getText().toString());
			break;
		case 1:
			if(webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case 2:
			if(webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case 3:
			webView.reload();
			break;
		}
		// Cleared on any pick, since an item dialog closes itself once an item is chosen.
		menuDialog = null;
	}

	@Override
	public void onClick(View v) {
		final Intent intent;
		switch(v.getId()) {
		case R.id.buttonBookmark:
			if(urlEdit != null && webView != null) {
				// The current URL text and page title prefill the add dialog of BookmarkActivity;
				// its result returns to onActivityResult under request code 0.
				intent = new Intent(this, BookmarkActivity.class);
				intent.putExtra("key_bookmark_url", urlEdit.getText().toString());
				intent.putExtra("key_bookmark_name", webView.getTitle());
				this.startActivityForResult(intent, 0);
			}
			break;
		case R.id.buttonAction:
			// show() returns the dialog, kept so onPause can dismiss it.
			menuDialog = menuBuilder.show();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.browser);
		
		// Label order here fixes the indices handled in onClick(DialogInterface, int).
		final CharSequence items[] = new CharSequence[4];
		items[0] = RegionConfig.getInstance().getLocationName(this, 21);
		items[1] = RegionConfig.getInstance().getLocationName(this, 23);
		items[2] = RegionConfig.getInstance().getLocationName(this, 22);
		items[3] = RegionConfig.getInstance().getLocationName(this, 24);
		
		menuBuilder = new AlertDialog.Builder(this);
		
		menuBuilder.setItems(items, this);
		
        progressBar = (ProgressBar)findViewById(R.id.browserProgress);
        progressBar.setVisibility(View.INVISIBLE);

		ImageButton button = (ImageButton)findViewById(R.id.buttonBookmark);
		button.setOnClickListener(this);
		
		button = (ImageButton)findViewById(R.id.buttonAction);
		button.setOnClickListener(this);

		webView = (WebView)findViewById(R.id.webView);
		
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);

        webView.setWebViewClient(new BrowserWebViewClient(this));
		
		urlEdit = (EditText) findViewById(R.id.editTextUrl);
		urlEdit.setOnEditorActionListener(new UrlEditorActionListener(this));
		urlEdit.setOnFocusChangeListener(new UrlFocusChangeListener(this));

		webView.requestFocus(View.FOCUS_DOWN);
		
		final TvController tc = TvController.getInstance();
		// Reflects the controller's browser state until onAppInfoChanged sets it.
		remoteMode = tc.isRunningBrowser();

		// The detector calls back into this activity, and only onLongPress does any work.
		gestureDetector = new GestureDetector(this);
		longPressed = false;
		
		// Load default URL.
		final String defaultUrl = RegionConfig.getInstance().getWebUrl();
		// The WebView and the edit text start on the region's default URL.
		webView.loadUrl(defaultUrl);
		urlEdit.setText(defaultUrl);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// Set before the overlay is built so onTouch routes the rest of this gesture to it.
		longPressed = true;
		int x = (int)e.getX();
		int y = (int)e.getY();
		
		// While an overlay is already up, another long press only sets the flag again.
		if(overlay == null) {
			DisplayMetrics dm = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(dm);
			overlay = new SwipeFrameView(this, dm);
			overlay.setOnSwipeListener(this);
			
			Bitmap center = BitmapFactory.decodeResource(this.getResources(), R.drawable.url_jump);
			overlay.setCenterBitmap(center);
			
			Bitmap top = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_common_browser_send);
			Bitmap aboveTop = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_common_flick_guide_up);
			overlay.setTopBitmaps(top, aboveTop);
			
			// Bottom images appear only when the parent reports DMP available, matching the check
			// onSwipe makes for direction 4.
			if(((TabBaseActivity)getParent()).isDmpAvailable()) {
				Bitmap bottom = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_common_browser_receive);
				Bitmap underBottom = BitmapFactory.decodeResource(this.getResources(), R.drawable.contents_flick_thumbnail_guid_down2);
				overlay.setBottomBitmaps(bottom, underBottom);
			}
			
	        LinearLayout toolBar = (LinearLayout) findViewById(R.id.linearLayoutToolBar);
			// The toolbar height is added to the press point's y: with a 120 px toolbar, a press
			// at y 300 centers the overlay at y 420.
			overlay.setCenter(x, y + toolBar.getHeight());
			// The overlay is laid over the whole content area.
			this.addContentView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A menu left open when the screen pauses is closed and forgotten.
		if(menuDialog != null) {
			menuDialog.dismiss();
			menuDialog = null;
		}
		
		if(getParent() != null) {
			// Focus is read from the parent window, as this screen runs inside the tab screen; the
			// keyboard is hidden for whatever view holds focus there.
			View view = getParent().getCurrentFocus();

			if(view != null) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Shared text is cleared from the parent before use, so it is loaded only once. It is sent
		// to the TV right away if connected; otherwise it waits in pendingUrl until
		// onStateChanged, which the tab screen hands on, reports the result.
		webView.setOnTouchListener(this);
		
		// Shared text comes first; a pending DMP request is served only when there is none.
		final String sharedText = ((TabBaseActivity)getParent()).getSharedText();
		if(sharedText != null) {
			((TabBaseActivity)getParent()).clearSharedText();
			
			urlEdit.setText(sharedText);
			webView.loadUrl(sharedText);
			// When connected, the converted text is sent right away and no dialog is shown.
			if(TvController.getInstance().getState() == LibraryState.CONNECTED) {
				final String url = UrlConverter.convertToPcUrl(sharedText);
				TvController.getInstance().sendUrlToBrowser(url);
			}
			else {
				// Any earlier connect dialog is dismissed so two are not stacked.
				if(connectDialog != null) {
					connectDialog.dismiss();
					connectDialog = null;
				}
				
				final String message = RegionConfig.getInstance().getLocationName(this, 61);
				
				connectDialog = new ProgressDialog(this);
				connectDialog.setMessage(message);
				// Not cancelable, so it closes only through onStateChanged.
				connectDialog.setCancelable(false);
				connectDialog.setIndeterminate(true);
				connectDialog.show();
				pendingUrl = UrlConverter.convertToPcUrl(sharedText);
				
				// Without saved device info no connect starts, and the dialog stays up until a
				// state change arrives.
				final DeviceInfo deviceInfo = getApp().loadDeviceInfo();
				if(deviceInfo != null) {
					TvController.getInstance().connect(deviceInfo.getUdn());
				}
			}
		}
		else if(((TabBaseActivity)getParent()).isDmpRequested()) {
			((TabBaseActivity)getParent()).clearDmpRequest();
			sendUrlToTv();
		}
		
		// Finishes during a search; otherwise ErrorToast code 46 is shown on each resume.
		if((getApplication() instanceof VieraRemoteApplication) 
				&& ((VieraRemoteApplication) getApplication()).isSearching()) {
			this.finish();
		}
		else {
			(new ErrorToast(this)).showError(46);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		final boolean result;
		// While the overlay is up, every event goes to it, measured against the web layout, and is
		// consumed so the WebView neither scrolls nor clicks.
		if(longPressed) {
			View webLayout = findViewById(R.id.linear_layout_web);
			overlay.onTouch(webLayout, event);
			result = true;
		}
		else {
			// Otherwise the detector watches for a long press; its callbacks return false, so the
			// WebView still handles the touch.
			result = gestureDetector.onTouchEvent(event);
		}
		return result;
	}
	
}
