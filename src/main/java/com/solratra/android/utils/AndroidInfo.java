/*
 * Lazily creates one shared instance holding a device id, a model name and a version string,
 * filled once by the context constructor. Whichever getInstance runs first decides the result. The
 * no-argument one builds an instance without context whose fields stay empty, and later calls with
 * a context return that same instance.
 */
package com.solratra.android.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AndroidInfo {
	
	private static AndroidInfo instance = null;
	private Context context;
	
	private String deviceSerial = "";
	private String deviceModel = "";
	private String appVersion = "";
	
	private AndroidInfo() {
	}
	
	private AndroidInfo(Context context) {
		this.context = context;		
		initializeDeviceInfo();
	}
	
	private void initializeDeviceInfo() {
		appVersion = "3000";
		// If ANDROID_ID equals one fixed value, the telephony device id is used instead, and that
		// id is itself replaced by another fixed value when it matches the checked string.
		deviceSerial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if ("9774d56d682e549c".equals(deviceSerial)) {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceSerial = tManager.getDeviceId();
			if (deviceSerial != null && deviceSerial.equals("000000000000000")) {
				deviceSerial = "862387010285748";
			}
		}
		deviceModel = "T-ANDROID1";
	}
	
	public static AndroidInfo getInstance(Context context) {
		if (AndroidInfo.instance == null) {
			AndroidInfo.instance = new AndroidInfo(context);
		}
		return AndroidInfo.instance;
	}
	
	public static AndroidInfo getInstance() {
		if (AndroidInfo.instance == null) {
			AndroidInfo.instance = new AndroidInfo();
		}
		return AndroidInfo.instance;
	}
	
	public String getDeviceSerial() {
		return deviceSerial;
	}
	
	public String getDeviceModel() {
		return deviceModel;
	}

	public String getAppVersion() {
		return appVersion;
	}
	
}
