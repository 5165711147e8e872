/*
 * Settings screen that mirrors and edits preferences kept on the app object inherited from
 * BaseActivity. A seek bar holds sensitivity, and check boxes hold sound, vibration and guide,
 * each saved as soon as it changes. onCreate reads the stored values into the widgets and routes
 * every click to onClick. onClick saves a check box's new state or passes navigation to the
 * hosting tab screen. onResume closes the screen while the application reports a search in
 * progress.
 */
package com.zennolor.pavc.viera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.MediaUtils;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

public class ApplicationSettingActivity extends BaseActivity implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ImageButton settingsButton = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_setting_layout);

		SeekBar seekBar = (SeekBar) findViewById(R.id.sensitivity_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// setMax comes before setProgress so a stored value is clamped to 0..4 rather than the
		// default 0..100; a stored 7 would show as 4.
		seekBar.setMax(4);
		// The listener is already set, so this call can fire onProgressChanged, which only writes
		// the same value back.
		seekBar.setProgress(app.getSensitivity());

		CheckBox checkbox = (CheckBox) findViewById(R.id.sound_effect);
		// A check box toggles before its click listener runs, so onClick reads the new state, not
		// the old one.
		checkbox.setOnClickListener(this);
		checkbox.setChecked(app.isSoundEnabled());

		checkbox = (CheckBox) findViewById(R.id.vibration);
		checkbox.setOnClickListener(this);
		checkbox.setChecked(app.isVibrationEnabled());

		checkbox = (CheckBox) findViewById(R.id.chk_guide);
		checkbox.setOnClickListener(this);
		checkbox.setChecked(app.isGuideEnabled());

		ImageButton button = (ImageButton) findViewById(R.id.btn_settings);
		button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.btn_eula);
		button.setOnClickListener(this);

		button = (ImageButton) findViewById(R.id.btn_help);
		button.setOnClickListener(this);

		// The download area is shown and wired only on API 14 and above; on older systems it keeps
		// its layout visibility and its button gets no listener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)  {
			LinearLayout btnParentView = (LinearLayout) findViewById(R.id.button_download_new_app_area);
			btnParentView.setVisibility(View.VISIBLE);
			
			Button downloadBtn = (Button) findViewById(R.id.button_download_new_app);
			downloadBtn.setOnClickListener(this);
		}
	}

	
	@Override
	public void onClick(View v) {
		Intent outIntent = new Intent();
		switch (v.getId()) {
		case R.id.btn_settings:
			// Device selection and the EULA are opened by the hosting tab screen, so these two
			// buttons do nothing when the screen runs outside a TabBaseActivity.
			if(getParent() instanceof TabBaseActivity) {
				final TabBaseActivity parent = (TabBaseActivity)this.getParent();
				parent.openDeviceSelect();
			}
			break;
		case R.id.btn_eula:
			if(getParent() instanceof TabBaseActivity) {
				final TabBaseActivity parent = (TabBaseActivity)this.getParent();
				parent.openEula();
			}
			break;
		case R.id.btn_help:
			// Help hands the region's support URL to whichever app handles ACTION_VIEW.
			Uri uri = Uri.parse(RegionConfig.getInstance().getSupportUrl());
			Intent intent =	new Intent(Intent.ACTION_VIEW, uri);
			this.startActivity(intent);
			break;
		case R.id.sound_effect:
			CheckBox soundCheckbox = (CheckBox) v;
			app.setSoundEnabled(soundCheckbox.isChecked());
			break;
		case R.id.vibration:
			CheckBox vibrationCheckbox = (CheckBox) v;
			app.setVibrationEnabled(vibrationCheckbox.isChecked());
			break;
		case R.id.chk_guide:
			CheckBox guideCheckbox = (CheckBox) v;
			app.setGuideEnabled(guideCheckbox.isChecked());
			break;
		case R.id.button_download_new_app:
			MediaUtils.openPlayStorePage(this);
			break;
		default:
			// Do nothing.
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Saved on every change, whether or not the user made it; with a max of 4 the value is
		// always between 0 and 4.
		app.setSensitivity(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The type check comes first so an Application of another class is ignored; a search in
		// progress closes the screen.
		if((getApplication() instanceof VieraRemoteApplication)
				&& ((VieraRemoteApplication) getApplication()).isSearching()) {
			this.finish();
		}
	}
	
}
