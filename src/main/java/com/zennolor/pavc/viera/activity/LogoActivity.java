/*
 * Splash screen that decides where the app goes at launch. onResume schedules LogoTimerTask after
 * one second unless started is set. startConnection registers this screen as a TvController
 * listener, then connects to the TV named by the Uuid extra, goes straight to tabs if already
 * connected, or reconnects to the last saved device, falling back to DeviceSelectActivity.
 * onStateChanged finishes the job: CONNECTED saves the device and opens TabBaseActivity, while
 * DISCONNECTED shows a not-found dialog for an explicit Uuid or opens device selection. Locale
 * changes reported through the application monitor close the screen.
 */
package com.zennolor.pavc.viera.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.LocaleListener;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.StateListener;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.util.Timer;

public class LogoActivity extends BaseActivity implements LocaleListener,
		StateListener {
	/**
	 * Taken from the "Uuid" extra; null or empty means no explicit target, and both cases are
	 * treated alike.
	 */
	String targetUuid;

	Handler handler = new Handler();
	/**
	 * Non-null only between onResume scheduling and onPause cancelling; clearTimer drops the
	 * reference without cancelling.
	 */
	Timer timer = null;
	private boolean started = false;

	static void clearTimer(LogoActivity activity) {
		activity.timer = null;
	}

	// Connects to the requested TV or the last used one, otherwise opens the
	// device selection.
	static void startConnection(LogoActivity activity) {
		// The listener is added before any connect call so state changes caused by it reach
		// onStateChanged; onPause removes it again.
		TvController.getInstance().addListener(activity);
		if (activity.targetUuid != null && !activity.targetUuid.equals("")) {
			TvController.getInstance().connect(activity.targetUuid);
		} else if (TvController.getInstance().getState() == LibraryState.CONNECTED) {
			Intent intent = new Intent(activity, TabBaseActivity.class);
			intent.putExtra("OTHER_VIERA", false);
			activity.startActivity(intent);
			activity.finish();
		} else if (TvController.getInstance().getState() != LibraryState.CONNECTING
				&& TvController.getInstance().getState() == LibraryState.DISCONNECTED) {
			// The two state tests together amount to DISCONNECTED; in any other state, such as
			// CONNECTING, nothing happens here and the outcome arrives through onStateChanged.
			DeviceInfo lastDevice = activity.getApp().loadDeviceInfo();
			if (lastDevice != null) {
				TvController.getInstance().connect(lastDevice.getUdn());
			} else {
				activity.startActivity(new Intent(activity,
						DeviceSelectActivity.class));
				activity.finish();
			}
		}
	}

	@Override
	public final void onLocaleChanged() {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.logo);
		VieraRemoteApplication app = ((VieraRemoteApplication) this
				.getApplication());
		app.getMonitor().addListener(this);

		// Any device search the application is running is stopped before this screen starts
		// connecting.
		app.stopSearch();

		targetUuid = getIntent().getStringExtra("Uuid");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VieraRemoteApplication app = ((VieraRemoteApplication) this
				.getApplication());
		app.getMonitor().removeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		final TvController remote = TvController.getInstance();
		remote.removeListener(this);
		
		// Cancelling the pending task keeps a connection from starting while paused; the next
		// onResume schedules a fresh one.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!started) {
			// Timer(true) runs on a daemon thread, so LogoTimerTask runs off the UI thread.
			timer = new Timer(true);
			timer.schedule(new LogoTimerTask(this), 1000);
		}
	}

	@Override
	public final void onError(ErrorCode reason) {
	}

	@Override
	public final void onStateChanged(LibraryState state) {
		if (state == LibraryState.CONNECTED) {
			final TvController remote = TvController.getInstance();
			final DeviceInfo device = remote.getDevice();
			// Saving the device lets the next launch without a Uuid reconnect to it through
			// loadDeviceInfo.
			getApp().saveDeviceInfo(device);
			Intent intent = new Intent(LogoActivity.this,
					TabBaseActivity.class);
			intent.putExtra("OTHER_VIERA", false);
			startActivity(intent);
			finish();
		} else if (state == LibraryState.DISCONNECTED) {
			// A failed explicit target is reported in a dialog handled by LogoExitListener;
			// without one, a failed reconnect to the saved device falls back to device selection.
			if (targetUuid != null && !targetUuid.equals("")) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						LogoActivity.this);
				dialog.setMessage(R.string.device_select_not_found);
				dialog.setCancelable(true);
				dialog.setPositiveButton(getString(R.string.sc_ok),
						new LogoExitListener(LogoActivity.this));
				dialog.create();
				dialog.show();
			} else {
				startActivity(new Intent(LogoActivity.this,
						DeviceSelectActivity.class));
				finish();
			}
		}
	}
}
