package com.zennolor.pavc.viera.utility;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.connection.TvController;
import com.zennolor.pavc.viera.nrc.R;

import java.util.List;

/*
<DeviceListAdapter>

Provides an array adapter for the device list
Details:
- Determines how to inflate the item once a device has been selected
*/

public final class DeviceListAdapter extends ArrayAdapter implements View.OnClickListener {
	private LayoutInflater inflater = null; // Used to show a view in the list
	private int selectedPosition = -1; // Currently selected device number
	private DeviceSelectionListener listener; // Listens for the reselection of a device

// <DeviceListAdapter>
// Description:
// Constructor of class
// Parameters:
// context = context of the activity
// devices = list of devices
// listener = classes implementing DeviceSelectionListener
// Notes:
// None
// </DeviceListAdapter>
	public DeviceListAdapter(final Context context, final List devices, final DeviceSelectionListener listener) {
		// Resource 0 because getView always inflates its own layout.
		super(context, 0, devices);
		this.listener = listener;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
// <getView>
// Description:
// Overriden method from Array adapter
// Return cached view with data provided by position
// Parameters:
// position = position of view to be gotten
// convertView = a reusable view that may be returned
// parent = parent used for view generation
// Return:
// View containing the icon and name
// Notes:
// None
// </getView>
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		DeviceInfo deviceInfo = (DeviceInfo)this.getItem(position);
		View view = null;
		// Create new view if one not available
		if (convertView == null) {
			view = inflater.inflate(R.layout.deviceselection_list, null);
		} else {
			view = convertView;
		}
		// Set the icon of the device
		((ImageView)view.findViewById(R.id.viera_icon)).setImageResource(deviceInfo.getListIndex());
		// Get name of current device and put in text
		((TextView)view.findViewById(R.id.model_name)).setText(deviceInfo.getFriendlyName());
		// Set the radio buttons according to the selected device and position
		RadioButton radio = (RadioButton)view.findViewById(R.id.radio_select);
		// When a TV UUID is known, the checked radio follows the UDN match and clicks do not
		// change it. Only with no UUID does selectedPosition decide.
		TvController tvController = TvController.getInstance();
		String tvUuid = tvController.getUuid();
		if (tvUuid != null) {
			if (tvUuid.equals(deviceInfo.getUdn())) {
				radio.setChecked(true); // Selects the device
			} else {
				radio.setChecked(false);
			}
		} else {
			if (position == selectedPosition) {
				radio.setChecked(true);
			} else {
				radio.setChecked(false);
			}			
		}
		// Implement onClickListener per item
		view.setOnClickListener(this);
		// onClick reads this Integer to find the row's position.
		view.setTag(Integer.valueOf(position));
		return view;
	}
	
// <onClick>
// Description:
// Tells when the list has been clicked
// Parameters:
// view = the view
// Return:
// None
// Notes:
// None
// </onClick>
	public final void onClick(final View view) {
		int lastSelectedPosition = selectedPosition;
		selectedPosition = ((Integer)view.getTag()).intValue();
		if (lastSelectedPosition != selectedPosition) {
		}
		for (int i=0; i < this.getCount(); i++) {
			getView(i, null, null);
		}
		// Redraws the visible rows so their radios show the new selection.
		notifyDataSetChanged();
		if (listener != null) {
			// Fires on every click, including a click on the row that is already selected.
			listener.onDeviceSelected((DeviceInfo)this.getItem(selectedPosition));
		}
	}
}
