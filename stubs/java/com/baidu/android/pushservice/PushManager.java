// Stand-in for the push service's client API: it keeps the state the app gives it (working or not,
// the api key, the set of tags) and answers listTags with a broadcast to the app's PushMessageReceiver.
// Messages are not pushed from here: the host sends that broadcast itself.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PushManager {

	private static boolean working;
	private static String apiKey;
	private static final Set<String> tags = new LinkedHashSet<String>();

	public static void startWork(Context context, int loginType, String key) {
		working = true;
		apiKey = key;
	}

	public static void stopWork(Context context) {
		working = false;
	}

	/** 标签列表在调用返回后以广播送给应用的PushMessageReceiver */
	public static void listTags(Context context) {
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(context.getPackageName())
				.putStringArrayListExtra(PushMessageReceiver.EXTRA_TAGS, new ArrayList<String>(tags)));
	}

	public static void setTags(Context context, List<String> list) {
		tags.addAll(list);
	}

	public static void delTags(Context context, List<String> list) {
		tags.removeAll(list);
	}

	public static boolean isWorking() {
		return working;
	}

	public static Set<String> getTags() {
		return Collections.unmodifiableSet(new LinkedHashSet<String>(tags));
	}
}
