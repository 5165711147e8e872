/*
 * Screen for typing or dictating text that is sent to the TV through TvController, hosted inside a
 * TabBaseActivity parent. onCreate wires the Back, Send and mic buttons and the text field, and
 * hides the mic when the voice search package is absent. onResume and onRefresh bring up the soft
 * keyboard, and onPause hides it. Back and Send both ask the parent to return to mode 6. Speech
 * results come back in onActivityResult as candidate strings, offered in a dialog whose choice
 * goes to KeyboardDialogClickListener.
 */
package com.zennolor.pavc.viera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

import java.util.ArrayList;

public class KeyboardActivity extends BaseActivity implements
		View.OnClickListener {
	TvController remote;
	EditText editText;
	ImageButton sendButton;
	/**
	 * Set once in onCreate from the package lookup; when false, a mic click only hides the
	 * keyboard.
	 */
	private boolean voiceSearchAvailable = false;

	/**
	 * Both flags are refreshed by lifecycle callbacks; numericInput is copied from the parent tab
	 * on every resume rather than kept from onCreate.
	 */
	boolean numericInput = false;
	boolean paused = false;

	@Override
	protected void onResume() {
		paused = false;
		numericInput = ((TabBaseActivity) getParent()).isNumericInput();

		// Message.obtain with a Runnable makes the handler run ShowKeyboardRunnable later on this
		// thread's looper, so the keyboard is requested after onResume has returned, not during
		// it.
		Handler handler = new Handler();
		handler.sendMessage(Message.obtain(handler, new ShowKeyboardRunnable(KeyboardActivity.this)));
		
		super.onResume();
		// While the application reports a device search, the screen closes itself; the keyboard
		// message has already been queued by this point.
		if (getApplication() instanceof VieraRemoteApplication) {
			if (((VieraRemoteApplication) getApplication()).isSearching()) {
				finish();
				return;
			}
		}
	}

	@Override
	final public void onRefresh() {
		super.onRefresh();

		paused = false;
		// Focus is requested before showSoftInput because the input method attaches to the focused
		// view; without it the keyboard may not appear.
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		editText.requestFocus();
		inputMethodManager.showSoftInput(editText, 0);
	}

	@Override
	protected void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		paused = true;

		super.onPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret;
		// Back finishes the screen only on key release; the press itself and every other key go to
		// the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handle the results from the recognition activity.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				// Offer the strings the recognizer thought it could have
				// heard.
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

				// The list is copied into an array because setItems takes an array; two matches
				// such as "news" and "nudes" become two dialog rows, and the same array is handed
				// to the click listener so a row index maps back to its text.
				String[] items = new String[matches.size()];
				for (int i = 0; i < matches.size(); i++) {
					items[i] = matches.get(i);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new KeyboardDialogClickListener(this, items));
				builder.create().show();
			}

			((TabBaseActivity) this.getParent()).getIntent().putExtra(
					"SHOW_NEW_APP_DIALOG", true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonKeyboardBack:
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
			((TabBaseActivity) this.getParent()).returnToMode(6);
			break;
		case R.id.buttonKeyboardSend:
			// The whole field is sent as one string, then cleared so the next visit starts empty.
			remote.sendString(editText.getText().toString());
			editText.setText("");
			imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			((TabBaseActivity) this.getParent()).returnToMode(6);
			break;

		case R.id.buttonMic:
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			if (voiceSearchAvailable) {
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, 0);
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.keyboard);

		remote = TvController.getInstance();

		((ImageButton) findViewById(R.id.buttonKeyboardBack))
				.setOnClickListener(this);
		sendButton = (ImageButton) findViewById(R.id.buttonKeyboardSend);
		sendButton.setOnClickListener(this);
		// Send starts disabled; nothing in this class enables it again.
		sendButton.setEnabled(false);

		editText = (EditText) findViewById(R.id.editTextString);
		editText.setOnEditorActionListener(new KeyboardEditorActionListener(this));
		editText.addTextChangedListener(new KeyboardTextWatcher(this));

		ImageButton micButton = (ImageButton) findViewById(R.id.buttonMic);
		micButton.setOnClickListener(this);

		// Check to see if the device contains a voice recognition package
		PackageManager pm = getPackageManager();
		// getApplicationInfo throws NameNotFoundException when the package is not installed, which
		// is how absence is detected; INVISIBLE hides the mic but keeps its space in the layout.
		try {
			pm.getApplicationInfo("com.google.android.voicesearch", 0);
			voiceSearchAvailable = true;
		} catch (PackageManager.NameNotFoundException e) {
			voiceSearchAvailable = false;
			micButton.setVisibility(View.INVISIBLE);
		}
	}
}
