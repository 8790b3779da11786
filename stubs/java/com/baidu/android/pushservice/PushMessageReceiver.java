// Stand-in for the push service's receiver base class: the service's broadcast (ACTION) carries either
// the tag list that PushManager.listTags asked for or a message pushed to the app; onReceive hands each
// to its callback. The service itself is not rebuilt: a pushed message is a broadcast that the host sends.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";
	public static final String EXTRA_MESSAGE = "message";
	static final String EXTRA_TAGS = "tags";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra(EXTRA_TAGS)) {
			onListTags(context, intent.getStringArrayListExtra(EXTRA_TAGS));
		} else {
			onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
		}
	}

	public abstract void onListTags(Context context, List<String> tags);

	public abstract void onMessage(Context context, String message);
}
