/*
 * Stand-in for the voice SDK's missing device info: the device, network and app values that the
 * recogniser's and the synthesizer's requests carry.
 */
package com.qq.wx.voice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfo {

	private final String guid;
	private final String netName;
	private final String networkType;
	private final String siginfo;

	public DeviceInfo(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		guid = Hex.encode(Hex.generateMD5((androidId + Build.MODEL).getBytes()));
		siginfo = context.getPackageName();
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (ni == null) {
			netName = "none";
			networkType = "none";
		} else {
			netName = ni.getTypeName();
			networkType = typeOf(ni);
		}
	}

	/* "2g" 时识别用 AMR、合成按 8 kHz */
	private static String typeOf(NetworkInfo ni) {
		if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		switch (ni.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		default:
			return "mobile";
		}
	}

	public String guid() {
		return guid;
	}

	public String networkType() {
		return networkType;
	}

	public String os() {
		return "android";
	}

	public String osVersion() {
		return Build.VERSION.RELEASE;
	}

	public String netName() {
		return netName;
	}

	public String deviceInfo() {
		return Build.MODEL;
	}

	public String siginfo() {
		return siginfo;
	}
}
