/*
 * Process-wide application object holding the user's settings and the last connected TV. onCreate
 * opens a SharedPreferences store named after the app's version code and sets the region from the
 * TvController's device. It then restores a saved device and connects to it, loads the saved
 * settings, decides tablet mode from the display, loads button sounds and registers a locale
 * monitor. Every preference-backed method needs that store, so none may run before onCreate.
 * Setters for sound, vibration, sensitivity, guide and the new-app dialog write through to
 * preferences at once, while tablet mode, update-required and searching live only in memory.
 * saveDeviceInfo and loadDeviceInfo share one key set for a DeviceInfo.
 */
package com.zennolor.pavc.viera.utility;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zennolor.pavc.viera.common.DeviceInfo;
import com.zennolor.pavc.viera.common.LocaleChangeNotifier;
import com.zennolor.pavc.viera.common.RegionConfig;
import com.zennolor.pavc.viera.connection.ErrorCode;
import com.zennolor.pavc.viera.connection.LibraryState;
import com.zennolor.pavc.viera.connection.StateListener;
import com.zennolor.pavc.viera.connection.TvController;

import java.util.ArrayList;

public class VieraRemoteApplication extends Application implements StateListener{
	
	/**
	 * In-memory only and reset to false in onCreate; nothing here persists it.
	 */
	private boolean searching = false;

	private TvController tvController;
	
	private SharedPreferences preferences;
	
	private boolean soundEnabled = true;
	
	private boolean vibrationEnabled = true;
	
	/**
	 * Kept within 0 to 4 by setSensitivity; 2 is also the default read from preferences.
	 */
	private int sensitivity = 2;
	
	private RegionConfig deviceType = null;
	
	private boolean tabletMode = false;
	private boolean guideEnabled = true;
	private boolean updateRequired = false;
	private boolean showNewAppDialog = true;
	private boolean allContentsAllowed = false;
	
	private LocaleChangeNotifier monitor;
	
	/**
	 * Reads the system airplane-mode setting, treating a missing value as 0, that is off.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Wi-Fiが有効かどうかを返します。
	 * 
	 * @param context
	 *            コンテキスト
	 * @return Wi-Fiが有効の場合{@code true}、無効の場合{@code false}
	 */
	public static boolean isWifiEnabled(Context context) {
		WifiManager manager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return manager.isWifiEnabled();
	}	
	
	/**
	 * Returns -1 when the key is absent, so a missing key cannot be told apart from a stored -1.
	 */
	public final int getPreferenceInt(String key) {
		return preferences.getInt(key, -1);
	}
	
	public final void setPreferenceInt(String key, int value) {
		// commit writes synchronously, so this blocks until the value is saved; the same holds for
		// each setter below that calls commit.
		preferences.edit().putInt(key, value).commit();
	}
	
	/**
	 * Clamps out-of-range input rather than rejecting it: 7 is stored as 4 and -3 as 0.
	 */
	public final void setSensitivity(int value) {
		if (value < 0) {
			value = 0;
		} else if (4 < value) {
			value = 4;
		}
		sensitivity = value;
		preferences.edit().putInt("SENSITIVITY", sensitivity).commit();
	}
	
	public final void setSoundEnabled(boolean value) {
		soundEnabled = value;
		preferences.edit().putBoolean("SOUND", value).commit();
	}
	
	public final boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	public final void setVibrationEnabled(boolean value) {
		vibrationEnabled = value;
		preferences.edit().putBoolean("VIBRATION", value).commit();
	}
	
	public final boolean isVibrationEnabled() {
		return vibrationEnabled;
	}
	
	public final int getSensitivity() {
		return sensitivity;
	}
	
	/**
	 * Sets only this in-memory field. onCreate puts the detected tablet mode into RegionConfig,
	 * not here, so isTabletMode is false until a caller sets it.
	 */
	public final void setTabletMode(boolean value) {
		tabletMode = value;
	}
	
	public final RegionConfig getDeviceType() {
		return deviceType;
	}
	
	public final void setGuideEnabled(boolean value) {
		guideEnabled = value;
		preferences.edit().putBoolean("GUIDE", guideEnabled).commit();
	}
	
	/**
	 * Not persisted; it is false again in each new process.
	 */
	public final void setUpdateRequired(boolean value) {
		updateRequired = value;
	}
	
	public final void setShowNewAppDialog(boolean value) {
		showNewAppDialog = value;
		preferences.edit().putBoolean("SHOW_NEW_APP_DIALOG", showNewAppDialog).commit();
	}
	
	/**
	 * True if the package is installed; false only when the package manager reports it not found.
	 */
	public final boolean hasDlnaPullApp() {
		boolean isValid = true;
		PackageManager pm = getPackageManager();
		try {
			pm.getPackageInfo("com.zennolor.dlna.pull100", PackageManager.GET_ACTIVITIES);
		} catch(NameNotFoundException e) {
			isValid = false;
		}
		return isValid;
	}
	
	public final boolean isTabletMode() {
		return tabletMode;
	}
	
	public final boolean isGuideEnabled() {
		return guideEnabled;
	}

	public final boolean isAllContentsAllowed() {
		return allContentsAllowed;
	}
	
	public final boolean isUpdateRequired() {
		return updateRequired;
	}
	
	public final boolean isShowNewAppDialog() {
		return showNewAppDialog;
	}
	
	public final LocaleChangeNotifier getMonitor() {
		return monitor;
	}
	
	/**
	 * 検索中に設定する
	 */
	public final void startSearch() {
		searching = true;
	}
	
	/**
	 * 検索終了にする
	 */
	public final void stopSearch() {
		searching = false;
	}
	
	/**
	 * 検索中か
	 */
	public final boolean isSearching() {
		return searching;
	}

	@Override
	public void onCreate() {
		synchronized (this) {
			/* 検索中設定 */
			searching = false;
			
			try {
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
	            // The store's name includes the version code, for example VIERA_REMOTE_12 for
	            // version 12, so each installed version starts with its own empty settings and
	            // saved device.
	            preferences = getSharedPreferences("VIERA_REMOTE_" + packageInfo.versionCode, Context.MODE_PRIVATE);
			} catch (NameNotFoundException e) {
				// If the app's own package cannot be found, falls back to the default shared
				// preferences.
				preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			}
		}
    	
		// The region is set from the list TvController.getSupportedList gives for the controller's
		// device, before any saved device is restored.
		deviceType = RegionConfig.getInstance();
		tvController = TvController.create( getApplicationContext() );
		DeviceInfo device = tvController.getDevice();
		deviceType.setRegion(TvController.getSupportedList(device));

		// loadDeviceInfo reads preferences, so it must follow the store setup above; when a device
		// was saved, the controller connects to its UDN right away.
		DeviceInfo newDevice = loadDeviceInfo();
		if (newDevice!=null) {
			TvController.getInstance().connect(newDevice.getUdn());
		}

    	// Defaults here match the field initializers, so a fresh store leaves behaviour unchanged.
    	sensitivity = preferences.getInt("SENSITIVITY", 2);
    	soundEnabled = preferences.getBoolean("SOUND", true);
    	vibrationEnabled = preferences.getBoolean("VIBRATION", true);
    	guideEnabled = preferences.getBoolean("GUIDE", true);
    	showNewAppDialog = preferences.getBoolean("SHOW_NEW_APP_DIALOG", true);
    	// Registers for state and error callbacks, which this class ignores.
    	tvController.addListener(this);
    	
		// check tablet
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		disp.getMetrics(outMetrics);
		boolean isHoneyCombOrUpper = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

		boolean isTabletSize = false;
		boolean isXLageLayout = false;
		boolean isTVsize = false;
		// Before Honeycomb, raw pixel size decides: width must exceed 480 and height 960. So 800
		// by 1280 counts as a tablet and 480 by 800 does not.
		if (isHoneyCombOrUpper == false) {
			if (disp.getWidth() > 480 && disp.getHeight() > 960) {
				isTabletSize = true;
			}
		} else {
			// From Honeycomb on, an xlarge screen layout or TV density marks a tablet; pixel size
			// is not checked.
			if ( (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				isXLageLayout = true;
			}

			if (outMetrics.densityDpi == DisplayMetrics.DENSITY_TV) {
				isTVsize = true;
			}
			if (isXLageLayout == true || isTVsize == true) {
				isTabletSize = true;
			}
		}
		
		// The result goes to RegionConfig, not to the tabletMode field.
		deviceType.setTabletMode(isTabletSize);
		
		// Sounds must be loaded before any EffectImageButton plays them.
		SoundEffects.loadSounds(this);
		
		monitor = new LocaleChangeNotifier(this);
		monitor.register();
	}

	/**
	 * State changes and errors need no handling here; both methods are empty.
	 */
	@Override
	public final void onStateChanged(LibraryState state) {
	}

	@Override
	public final void onError(ErrorCode code) {
	}

	@Override
	public void onTerminate() {
    	// Releases the controller, then detaches this listener and the locale monitor.
    	tvController.release();
    	tvController.removeListener(this);
    	monitor.unregister();
	}
	
	/**
	 * Returns null when no UDN is stored under UUID plus the current version code (for example
	 * UUID12), or when the app's own package lookup fails. Otherwise it builds a DeviceInfo from
	 * the keys that saveDeviceInfo writes, using false, 0 or null for any missing one.
	 */
	public final DeviceInfo loadDeviceInfo() {
		DeviceInfo dolphis = null;
		DeviceInfo nrc = new DeviceInfo();
		
		try {
			/* キーにバージョンコードを使う */
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			
			/* 復元 */
			String udn = preferences.getString("UUID" + packageInfo.versionCode, null);
			if (udn != null) {
				nrc.setUdn(udn);
				nrc.setDmsUdn(preferences.getString("DMS", null));
				nrc.setDmrUdn(preferences.getString("DMR", null));
				nrc.setFriendlyName(preferences.getString("FRIENDLY_NAME", null));
				// The keys must mirror saveDeviceInfo: "URL" holds the vendor URL base and
				// "URL_BASE" the control URL.
				nrc.setVendorUrlBase(preferences.getString("URL", null));
				nrc.setControlUrl(preferences.getString("URL_BASE", null));
				nrc.setNrcUdn(preferences.getString("NRC_UUID", null));
				nrc.setListIndex(preferences.getInt("IMAGE", 0));
				// The key-type list always holds one entry, the saved region string, which is null
				// if DEVICE_TYPE was never saved.
				String region = preferences.getString("DEVICE_TYPE", null);
				ArrayList<String> list = new ArrayList<String>();
				list.add(region);
				nrc.setKeyTypes(list);
				nrc.setVersion(preferences.getFloat("NRC_VERSION", (float) 0.0));
				nrc.setPowerSupported(preferences.getBoolean("POWER", false));
				nrc.setGpadSupported(preferences.getBoolean("GAMEPAD", false));
				nrc.setExtraCapable(preferences.getBoolean("MAC", false));
				nrc.setBrowserSupported(preferences.getBoolean("BROWSER", false));
				nrc.setTvMuteSupported(preferences.getBoolean("MUTE", false));
				nrc.setVectorSupported(preferences.getBoolean("VECTOR", false));
				nrc.setVgaDmsSupported(preferences.getBoolean("VGA_DMS", false));
				dolphis = nrc;
			}
		} catch (NameNotFoundException e) {
		}
		return dolphis;
	}
	
	/**
	 * Does nothing for null; otherwise each key is committed in its own separate write.
	 */
	public final void saveDeviceInfo(DeviceInfo nrc) {
		if (nrc != null) {
			try {
				/* キーにバージョンコードを使う */
				PackageManager packageManager = getPackageManager();
				PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				
				/* Save */
				preferences.edit().putString("UUID" + packageInfo.versionCode, nrc.getUdn()).commit();
				preferences.edit().putString("DMS", nrc.getDmsUdn()).commit();
				preferences.edit().putString("DMR", nrc.getDmrUdn()).commit();
				preferences.edit().putString("URL", nrc.getVendorUrlBase()).commit();
				preferences.edit().putString("URL_BASE", nrc.getControlUrl()).commit();
				preferences.edit().putString("NRC_UUID", nrc.getNrcUdn()).commit();
				
				// The region saved comes from RegionConfig's current value, not from the
				// DeviceInfo passed in.
				preferences.edit().putString("DEVICE_TYPE", RegionConfig.getInstance().getRegion()).commit();
				
				preferences.edit().putString("FRIENDLY_NAME", nrc.getFriendlyName()).commit();
				preferences.edit().putFloat("NRC_VERSION", nrc.getVersion()).commit();
				preferences.edit().putBoolean("POWER", nrc.isPowerSupported()).commit();
				
				preferences.edit().putBoolean("GAMEPAD", nrc.isGpadSupported()).commit();
				preferences.edit().putBoolean("MAC", nrc.isExtraCapable()).commit();
				preferences.edit().putBoolean("BROWSER", nrc.isBrowserSupported()).commit();
				preferences.edit().putBoolean("MUTE", nrc.isTvMuteSupported()).commit();
				preferences.edit().putBoolean("VECTOR", nrc.isVectorSupported()).commit();
				preferences.edit().putBoolean("VGA_DMS", nrc.isVgaDmsSupported()).commit();
				
				preferences.edit().putInt("IMAGE", nrc.getListIndex()).commit();
			} catch (NameNotFoundException e) {
			}
		}
	}
}
