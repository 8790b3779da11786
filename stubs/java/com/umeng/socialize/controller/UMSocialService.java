// Stand-in for the sign-in service: the controller. doOauthVerify signs in at once:
// it stores a token for the platform (read by OauthHelper.isAuthenticated), then calls
// onStart and onComplete (uid, access_token) on the main thread.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

	private final SocialConfig config = new SocialConfig();

	UMSocialService() {
	}

	public SocialConfig getConfig() {
		return config;
	}

	/**
	 * Unlike the real service, this never calls onCancel or onError.
	 */
	public void doOauthVerify(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		String name = platform.name().toLowerCase();
		long now = System.currentTimeMillis();
		final Bundle values = new Bundle();
		values.putString("uid", name + "_" + now);
		values.putString("access_token", "token_" + name + "_" + now);
		// 与 OauthHelper 读取的是同一个文件
		activity.getSharedPreferences("socialize_oauth", Context.MODE_PRIVATE).edit()
				.putString(platform.name(), values.getString("access_token")).commit();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				listener.onStart(platform);
				listener.onComplete(values, platform);
			}
		});
	}
}
