/*
 * Static helpers for a device id, the external storage root path, and converting dp or sp values
 * to whole pixels with the display metrics.
 */
package com.obrania.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

public class AppUtil {

	private AppUtil() {
	}

	/**
	 * 获取设备id，作为请求的appid
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Null and empty both count as missing; the fallback keeps the first 16 of the 32 hex
		// characters that StringUtil.md5 returns.
		if (TextUtils.isEmpty(id)) {
			// 取不到时用设备指纹算出一个固定值
			id = StringUtil.md5(Build.FINGERPRINT).substring(0, 16);
		}
		return id;
	}

	/**
	 * 获取sd卡根目录
	 */
	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * dp转px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, and adding
		// 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * sp转px
	 */
	public static int sp2px(Context context, float spValue) {
		// scaledDensity also reflects the user's font size setting, so sp results change with it.
		float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * scale + 0.5f);
	}
}
