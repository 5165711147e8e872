/*
 * Builds a text menu from the parent tab's items whose position is 5. A tap plays a sound and
 * vibrates according to the application's settings, then asks the parent TabBaseActivity to
 * rebuild its tabs around the chosen item's id, passing true.
 */
package com.zennolor.pavc.viera.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zennolor.pavc.viera.common.BaseActivity;
import com.zennolor.pavc.viera.nrc.R;
import com.zennolor.pavc.viera.utility.DeviceItem;
import com.zennolor.pavc.viera.utility.SoundEffects;
import com.zennolor.pavc.viera.utility.VieraRemoteApplication;

public class OtherTabActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView settingList;
	private DeviceItem[] menuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);

		DeviceItem[] tabItems = ((TabBaseActivity) this.getParent())
				.getTabItems();
		settingList = (ListView) findViewById(R.id.setting_list);

		// Two passes, counting first and then filling, so both arrays are exactly sized; with item
		// positions [5, 1, 5], size is 2 and the menu shows items 0 and 2 in their original order.
		int size = 0;
		for (int i = 0; i < tabItems.length; i++) {
			if (tabItems[i].getPosition() == 5) {
				size++;
			}
		}

		String[] tabName = new String[size];
		menuItems = new DeviceItem[size];

		int count = 0;
		for (int i = 0; i < tabItems.length; i++) {
			if (tabItems[i].getPosition() == 5) {
				tabName[count] = tabItems[i].getLabel();
				// menuItems stays parallel to tabName, so the list row index in onItemClick maps
				// straight back to its DeviceItem.
				menuItems[count] = tabItems[i];
				count++;
			}
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				OtherTabActivity.this, R.layout.setting_list, tabName);
		settingList.setAdapter(adapter);

		settingList.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// While the application reports a device search, this screen closes itself.
		if (getApplication() instanceof VieraRemoteApplication) {
			if (((VieraRemoteApplication) getApplication()).isSearching()) {
				finish();
				return;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {

		// Feedback plays before the rebuild; each kind of feedback is checked separately, so
		// either, both or neither may happen.
		if (((VieraRemoteApplication) this.getApplication()).isSoundEnabled()) {
			SoundEffects.playSound(SoundEffects.BUTTON);
		}

		if (((VieraRemoteApplication) this.getApplication())
				.isVibrationEnabled()) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// A 30 ms pulse is the whole vibration.
			vibrator.vibrate(30);
		}

		((TabBaseActivity) this.getParent()).rebuildTabs(
				menuItems[position].getId(), true);
	}
}
