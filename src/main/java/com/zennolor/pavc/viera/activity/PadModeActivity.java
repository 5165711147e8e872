/*
 * Touch pad screen that turns finger gestures into TV remote keys. onTouchEvent feeds each
 * MotionEvent to TouchGestureDetector and tracks a wrapping volume index while a two-finger rotate
 * lasts. It also arms or cancels a one-second MSG_LONGPRESS message as three or four fingers go
 * down or lift; that message is handled by PadModeHandlerCallback, and dispatchGesture polls the
 * detector for a long press. Both paths pass the detector state before and after to
 * sendGestureCommand, which maps the result to a dpad code looked up in RegionConfig and sent
 * through TvController, and to updateGestureImage, which picks the feedback icon. Fixed buttons
 * send home, apps and region keys directly.
 */
package com.zennolor.pavc.viera.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.ErrorToast;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.GestureResult;
import com.zennolor.pavc.viera.utility.GestureState;
import com.zennolor.pavc.viera.utility.SoundEffects;
import com.zennolor.pavc.viera.utility.TouchGestureDetector;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

public class PadModeActivity extends BaseActivity implements View.OnClickListener {
	private TouchGestureDetector gestureDetector;

	private static final int MSG_LONGPRESS = 1;
	private Vibrator vibrator = null;
	private ImageView gestureImage;

	private Handler delayHandler;

	/**
	 * Position within volumeGestureValues, wrapped to that array's bounds; it also offsets the
	 * rotate icon index.
	 */
	private int volumeIndex;
	private String[] volumeGestureValues;

	private View twoFingerView;

	/**
	 * The Handler is built in the constructor, so it binds to the looper of the thread creating
	 * the activity.
	 */
	public PadModeActivity() {
		vibrator = null;
		delayHandler = new Handler(new PadModeHandlerCallback(this));
		volumeIndex = 0;
	}

	private void updateGestureImage(GestureState state, GestureResult result) {
		// -1 means hide the icon; 0 changes the image without touching its visibility; any other
		// value changes the image and makes it visible.
		int gestureIcon = -1;
		boolean showTwoFingerImage = true;

		switch (state) {
		case NONE:
		default:
			gestureIcon = -1;
			showTwoFingerImage = false;
			break;
		case WAITING_RELEASE:
			gestureIcon = 0;
			showTwoFingerImage = false;
			break;
		case DOUBLE_DOWN:
		case TRIPLE_DOWN:
		case QUAD_DOWN:
		case TRIPLE_LONG_PRESS:
		case QUAD_LONG_PRESS:
			gestureIcon = 0;
			showTwoFingerImage = true;
			break;
		// Both directions use icon 5 + volumeIndex, so with volumeIndex 2 the icon index is 7.
		case DOUBLE_ROTATE: {
			if (result == GestureResult.DOUBLE_ROTATE_RIGHT) {
				gestureIcon = 5 + volumeIndex;
			} else if (result == GestureResult.DOUBLE_ROTATE_LEFT) {
				gestureIcon = 5 + volumeIndex;
			} else {
				gestureIcon = -1;
			}
			break;
		}

		case DOUBLE_PINCH:
			if (result == GestureResult.DOUBLE_PINCH_IN
					|| result == GestureResult.DOUBLE_PINCH_OUT) {
				gestureIcon = 4;
			} else {
				gestureIcon = -1;
			}
			break;

		// Swipe up and swipe down share icon 1.
		case DOUBLE_SWIPE:
			if (result == GestureResult.DOUBLE_SWIPE_UP) {
				gestureIcon = 1;
			} else if (result == GestureResult.DOUBLE_SWIPE_RIGHT) {
				gestureIcon = 2;
			} else if (result == GestureResult.DOUBLE_SWIPE_DOWN) {
				gestureIcon = 1;
			} else if (result == GestureResult.DOUBLE_SWIPE_LEFT) {
				gestureIcon = 3;
			} else {
				gestureIcon = -1;
			}
			break;
		}

		// Icon 0 keeps the previous visibility: after a visible swipe icon, WAITING_RELEASE swaps
		// the image but leaves it shown, while after NONE it stays hidden.
		if (gestureIcon != -1) {
			if (gestureIcon != 0) {
				gestureImage.setVisibility(View.VISIBLE);
			}

			gestureImage.setImageResource(settings.getIconResId(gestureIcon));
		} else {
			gestureImage.setVisibility(View.GONE);
		}

		if (showTwoFingerImage) {
			twoFingerView.setVisibility(View.VISIBLE);
		} else {
			twoFingerView.setVisibility(View.GONE);
		}
	}

	private void sendGestureCommand(GestureState state, GestureState lastState,
			GestureResult result, GestureResult lastResult) {
		// -1 means no sound and no key; sendCommand alone decides whether a key goes out.
		int soundFile = -1;
		int gestureCode = -1;
		boolean sendCommand = false;

		// Codes are indexes for RegionConfig.getDpadKey; single tap and three-finger long press
		// both use 11, so they send the same key.
		switch (result) {
		case SINGLE_TAP:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 11;
			sendCommand = true;
			break;
		case SINGLE_SWIPE_UP:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 2;
			sendCommand = true;
			break;
		case SINGLE_SWIPE_RIGHT:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 1;
			sendCommand = true;
			break;
		case SINGLE_SWIPE_DOWN:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 3;
			sendCommand = true;
			break;
		case SINGLE_SWIPE_LEFT:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 0;
			sendCommand = true;
			break;
		case DOUBLE_PINCH_IN:
		case DOUBLE_PINCH_OUT:
			// A pinch that continues unchanged is sent only once
			if (state == lastState && result == lastResult) {
				sendCommand = false;
			} else {
				soundFile = SoundEffects.BUTTON_01;
				gestureCode = 8;
				sendCommand = true;
			}
			break;
		case DOUBLE_SWIPE_UP:
			soundFile = SoundEffects.CHANNEL_UP;
			gestureCode = 4;
			sendCommand = true;
			break;
		case DOUBLE_SWIPE_RIGHT:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 9;
			sendCommand = true;
			break;
		case DOUBLE_SWIPE_DOWN:
			soundFile = SoundEffects.CHANNEL_DOWN;
			gestureCode = 5;
			sendCommand = true;
			break;
		case DOUBLE_SWIPE_LEFT:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 10;
			sendCommand = true;
			break;
		case TRIPLE_LONGPRESS:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 11;
			sendCommand = true;
			break;
		case QUAD_LONGPRESS:
			soundFile = SoundEffects.BUTTON_01;
			gestureCode = 12;
			sendCommand = true;
			break;
		case DOUBLE_ROTATE_RIGHT:
			soundFile = SoundEffects.VOL_UP;
			gestureCode = 6;
			sendCommand = true;
			break;
		case DOUBLE_ROTATE_LEFT:
			soundFile = SoundEffects.VOL_DOWN;
			gestureCode = 7;
			sendCommand = true;
			break;
		default:
			break;
		}

		// Sound depends only on soundFile and the setting, so a suppressed pinch stays silent as
		// well.
		if (soundFile != -1
				&& ((VieraRemoteApplication) this.getApplication())
						.isSoundEnabled()) {
			SoundEffects.playSound(soundFile);
		}

		if (sendCommand) {
			TvController remote = TvController.getInstance();
			remote.sendRemoteKey(RegionConfig.getInstance().getDpadKey(
					gestureCode));
		}
	}

	/**
	 * State and last gesture are read before pollLongPress so sendGestureCommand can compare them
	 * against the state afterwards, the same way onTouchEvent does.
	 */
	public final void dispatchGesture() {
		GestureState state = gestureDetector.getState();
		GestureResult lastGesture = gestureDetector.getLastGesture();

		GestureResult result = gestureDetector.pollLongPress();
		sendGestureCommand(gestureDetector.getState(), state, result, lastGesture);
		updateGestureImage(gestureDetector.getState(),
				gestureDetector.getLastGesture());
	}

	@Override
	public void onClick(View view) {
		// Home and apps send literal key names; the other buttons go through RegionConfig with
		// codes 13 to 16.
		TvController remote = null;

		switch (view.getId()) {
		case R.id.btn_home:
			remote = TvController.getInstance();
			remote.sendRemoteKey("NRC_HOME-ONOFF");
			break;
		case R.id.btn_apps:
			remote = TvController.getInstance();
			remote.sendRemoteKey("NRC_APPS-ONOFF");
			break;
		case R.id.btn_return:
			remote = TvController.getInstance();
			remote.sendRemoteKey(RegionConfig.getInstance().getDpadKey(16));
			break;
		case R.id.btn_exit:
			remote = TvController.getInstance();
			remote.sendRemoteKey(RegionConfig.getInstance().getDpadKey(14));
			break;
		case R.id.btn_sub_menu:
			remote = TvController.getInstance();
			remote.sendRemoteKey(RegionConfig.getInstance().getDpadKey(15));
			break;
		case R.id.btn_viera_tools:
			remote = TvController.getInstance();
			remote.sendRemoteKey(RegionConfig.getInstance().getDpadKey(13));
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(settings.getLayoutId(1));

		gestureImage = (ImageView) findViewById(R.id.image_gesture_control);
		twoFingerView = findViewById(R.id.two_finger_view);

		// Button ids come by name from the padmode_button string array; names that match no view
		// in the chosen layout leave btn null and are skipped.
		final String[] btnIDs = getResources().getStringArray(
				R.array.padmode_button);
		for (int i = 0; i < btnIDs.length; i++) {
			int id = getResources().getIdentifier(btnIDs[i], "id",
					getPackageName());
			final ImageButton btn = (ImageButton) findViewById(id);
			if (btn != null) {
				btn.setOnClickListener(this);
			}
		}

		// Apps and home are wired again by resource id; the null checks allow layouts without
		// them.
		ImageButton appsButton = (ImageButton) findViewById(R.id.btn_apps);
		if (appsButton != null) {
			appsButton.setOnClickListener(this);
		}
		ImageButton homeButton = (ImageButton) findViewById(R.id.btn_home);
		if (homeButton != null) {
			homeButton.setOnClickListener(this);
		}
		// Only the length of this array is used here, as the wrap limit for volumeIndex.
		volumeGestureValues = getResources().getStringArray(R.array.gesture_volume);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Removing the pending long press stops it firing while the screen is paused.
		delayHandler.removeMessages(MSG_LONGPRESS);
	}

	@Override
	protected void onResume() {
		super.onResume();

		this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// A new detector on every resume drops any gesture left over from before the pause.
		gestureDetector = new TouchGestureDetector(this);

		if (getApplication() instanceof VieraRemoteApplication
				&& ((VieraRemoteApplication) getApplication()).isSearching()) {
			finish();
		} else {
			// Unless a search closes the screen, every resume shows the ErrorToast for code 37.
			new ErrorToast(PadModeActivity.this).showError(37);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// State and last gesture are captured before the event is fed in, so transitions can be
		// detected afterwards.
		GestureState state = gestureDetector.getState();
		GestureResult lastGesture = gestureDetector.getLastGesture();

		GestureResult result = gestureDetector.onTouchEvent(event);

		// Entering rotate resets the index to 0, and each further right or left step moves it by
		// one with wraparound; with three values, index 0 turning left becomes 2, and index 2
		// turning right becomes 0.
		if (gestureDetector.getState() == GestureState.DOUBLE_ROTATE) {
			if (gestureDetector.getState() != state) {
				volumeIndex = 0;
			} else if (result == GestureResult.DOUBLE_ROTATE_RIGHT) {
				volumeIndex++;
			} else if (result == GestureResult.DOUBLE_ROTATE_LEFT) {
				volumeIndex--;
			}

			if (volumeIndex < 0) {
				volumeIndex = volumeGestureValues.length - 1;
			} else if (volumeIndex >= volumeGestureValues.length) {
				volumeIndex = 0;
			}
		}

		final GestureState newState = gestureDetector.getState();

		// The long press message is armed on entering TRIPLE_DOWN and removed on leaving it;
		// moving from TRIPLE_DOWN to QUAD_DOWN first removes the triple message here, then the
		// next block arms a fresh one, leaving one pending.
		if (newState == GestureState.TRIPLE_DOWN
				|| state == GestureState.TRIPLE_DOWN) {
			if (newState != state) {
				if (newState == GestureState.TRIPLE_DOWN) {
					delayHandler.sendEmptyMessageDelayed(MSG_LONGPRESS, 1000);
				} else if (state == GestureState.TRIPLE_DOWN) {
					delayHandler.removeMessages(MSG_LONGPRESS);
				}
			}
		}

		if (newState == GestureState.QUAD_DOWN
				|| state == GestureState.QUAD_DOWN) {
			if (newState != state) {
				if (newState == GestureState.QUAD_DOWN) {
					delayHandler.sendEmptyMessageDelayed(MSG_LONGPRESS, 1000);
				} else if (state == GestureState.QUAD_DOWN) {
					delayHandler.removeMessages(MSG_LONGPRESS);
				}
			}
		}

		sendGestureCommand(gestureDetector.getState(), state, result, lastGesture);
		updateGestureImage(gestureDetector.getState(),
				gestureDetector.getLastGesture());
		// Every touch is consumed, so no event falls through to other handlers.
		return true;
	}
}
