/*
 * Starts the floating window service after a broadcast when the stored floating window switch is
 * on, treating a missing setting as on.
 */
package com.obrania.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.obrania.app.service.FloatingWindowService;

/**
 * 开机启动的广播接收者，悬浮窗开关打开时启动悬浮窗服务.
 * 
 * 
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The default of true means a fresh install with no saved preference still starts the
		// service.
		boolean isFloatWindowOn = PreferenceManager.getDefaultSharedPreferences(
				context).getBoolean("float_window_on_off",
				true);

		if (isFloatWindowOn) {
			Intent startSrv = new Intent(context.getApplicationContext(),
					FloatingWindowService.class);
			context.startService(startSrv);
		}
	}
}
