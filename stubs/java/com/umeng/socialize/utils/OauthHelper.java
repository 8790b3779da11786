// Stand-in for the sign-in service: tells whether a platform has been signed in,
// from the token UMSocialService.doOauthVerify stored.
package com.umeng.socialize.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class OauthHelper {

	public static boolean isAuthenticated(Context context, SHARE_MEDIA platform) {
		// 与 UMSocialService.doOauthVerify 写入的是同一个文件
		return !TextUtils.isEmpty(context.getSharedPreferences("socialize_oauth", Context.MODE_PRIVATE)
				.getString(platform.name(), null));
	}
}
