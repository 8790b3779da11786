// Stand-in for the analytics service: records the last resume/pause and page start/end
// in memory; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private static String lastResumed;
	private static String lastPaused;
	private static String lastPageStart;
	private static String lastPageEnd;

	public static void onResume(Context context) {
		lastResumed = context.getClass().getName();
	}

	public static void onPause(Context context) {
		lastPaused = context.getClass().getName();
	}

	public static void onPageStart(String pageName) {
		lastPageStart = pageName;
	}

	public static void onPageEnd(String pageName) {
		lastPageEnd = pageName;
	}
}
