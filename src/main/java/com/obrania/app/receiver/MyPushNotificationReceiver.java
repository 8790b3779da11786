/*
 * Records an unread message flag in default preferences when a broadcast arrives, then asks the
 * main activity to redraw its red dot if one exists.
 */
package com.obrania.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.obrania.app.App;

public class MyPushNotificationReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// commit() writes synchronously, so the flag is stored before refreshMsgRedDot reads it.
		PreferenceManager.getDefaultSharedPreferences(context
				.getApplicationContext())
				.edit()
				.putBoolean("message_red_dot",
						true).commit();
		
		if(App.mainActivity!=null){
			App.mainActivity.refreshMsgRedDot();
		}
	}


}
