package com.zennolor.pavc.viera.utility;

import com.zennolor.pavc.viera.common.DeviceInfo;

/*
<DeviceSelectionListener>

Provides a listener for the device list
Details:
Listener for use on the device list
*/

public interface DeviceSelectionListener{
	
// <onDeviceSelected>
// Description:
// Called once a device has been selected in the list.
// Parameters:
// selectedDev = the device selected
// Return:
// None
// Notes:
// None
// </onDeviceSelected>
	void onDeviceSelected(DeviceInfo selectedDev);
}
