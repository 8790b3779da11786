// Stand-in for the update-check service (like an app store): every check answers
// "no newer version" (code 1, no response) to the listener set, if any.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static final int NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	public static void update(Context context) {
		answer();
	}

	public static void forceUpdate(Context context) {
		answer();
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void setDefault() {
		listener = null;
	}

	/**
	 * This answers before update() returns, while the real agent answers later, after a network
	 * check.
	 */
	private static void answer() {
		if (listener != null) {
			listener.onUpdateReturned(NO_UPDATE, null);
		}
	}
}
