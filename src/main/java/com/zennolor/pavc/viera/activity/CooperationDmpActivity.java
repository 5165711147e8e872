/*
 * Small form screen that sends a pull-start request to whichever installed app handles its custom
 * intent action. onCreate shows the current DMS UDN from TvController and binds three text fields.
 * onClick packs that UDN, the item ID, the update ID and an integer resume point into the intent's
 * extras and starts it.
 */
package com.zennolor.pavc.viera.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;

/**
 * Extends Activity directly, so unlike the other screens it has no onResume check for a search in
 * progress.
 */
public class CooperationDmpActivity extends Activity implements View.OnClickListener {

	EditText itemIdEdit;
	EditText updateIdEdit;
	EditText resumeEdit;
	TextView uuidText;
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setAction("panasonic_dlna.intent.action.ACTION_DLNA_START_PULL");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The UDN is read again at click time, so it can differ from the one shown in onCreate.
		String uuid = TvController.getInstance().getDmsUdn();
		intent.putExtra("panasonic_dlna.intent.extra.EXTRA_DLNA_UUID", uuid);
		
		// Item and update IDs go as raw strings, empty ones included.
		String itemId = itemIdEdit.getText().toString();
		intent.putExtra("panasonic_dlna.intent.extra.EXTRA_DLNA_ITEM_ID", itemId);

		String updateId = updateIdEdit.getText().toString();
		intent.putExtra("panasonic_dlna.intent.extra.EXTRA_DLNA_UPDATE_ID", updateId);

		String resume = resumeEdit.getText().toString();
		// The resume field must hold a decimal integer; otherwise nothing is sent.
		int resumePoint;
		try {
			resumePoint = Integer.parseInt(resume);
		} catch (NumberFormatException e) {
			return;
		}
		
		// The resume point is the only extra sent as an int.
		intent.putExtra("panasonic_dlna.intent.extra.EXTRA_DLNA_RESUME_INFO", resumePoint);
		// Nothing happens if no installed activity handles this action.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cooperation_dmp);
				
		uuidText = (TextView)findViewById(R.id.pmc_test_uuid);

		String uuid = TvController.getInstance().getDmsUdn();
		// Shown once; the text is not refreshed if the UDN later changes.
		uuidText.setText(uuid);
		
		itemIdEdit = (EditText)findViewById(R.id.pmc_test_item);
		updateIdEdit = (EditText)findViewById(R.id.pmc_test_update);
		resumeEdit = (EditText)findViewById(R.id.pmc_test_resume);

		Button button = (Button)findViewById(R.id.pmc_test_button);
		button.setOnClickListener(this);
	}
	
}
