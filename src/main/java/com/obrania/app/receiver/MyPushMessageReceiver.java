/*
 * Stores push callback data in AppDB. Tag lists go in as tags, and each message's gid and kid
 * become a red dot, after which the open main screen, if any, redraws its game list dots.
 */
package com.obrania.app.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.obrania.app.App;
import com.obrania.app.db.AppDB;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class MyPushMessageReceiver extends PushMessageReceiver {

	// 推送服务返回的标签列表，游戏列表据此增删标签
	@Override
	public void onListTags(Context context, List<String> tags) {
		new AppDB(context).addTags(tags);
	}

	// 游戏的新礼包：{"gid":"...","kid":"..."}，游戏列表显示红点
	@Override
	public void onMessage(Context context, String message) {
		try {
			JSONObject json = new JSONObject(message);
			new AppDB(context).addRedDots(json.optString("gid"), json.optString("kid"));
			// With no main screen open, the dot is still saved and only the redraw is skipped.
			if (App.mainActivity != null) {
				App.mainActivity.refreshGameListRedDot();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
