// Stand-in for the push service's client API: it only keeps the state the app gives it
// (working or not, the api key, the set of tags); no messages are received.
package com.baidu.android.pushservice;

import android.content.Context;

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

	/** 真实服务会异步回调标签列表；调用方不读结果，这里什么也不做 */
	public static void listTags(Context context) {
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
