/*
 * Reads one string from the application's manifest meta-data by key, returning null when the
 * package lookup fails.
 */
package com.obrania.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class Utils {

	private Utils() {
	}

	/**
	 * 读取application节点下的meta-data
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// getString yields null for a missing key or for a value that is not a string.
			return ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
