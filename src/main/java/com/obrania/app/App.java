/*
 * Runs once per process before any activity and fills the static fields the screens read: the
 * package version, the channel meta-data value, the screen height, a one-entry app name filter,
 * the header map sent with requests, and the current user restored from default shared
 * preferences. Login writes the same preference keys, so a saved session is reloaded here on the
 * next launch. It also initialises the shared ImageLoader with its default configuration, which
 * has to happen before any displayImage call.
 */
package com.obrania.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.obrania.app.activity.MainActivity;
import com.obrania.app.bean.UserInfo;
import com.obrania.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class App extends Application {

	public static String versionName;
	public static String umeng_channel;
	public static MainActivity mainActivity;
	public static boolean isFromAuth;
	/** 当前用户 */
	public static UserInfo mUserInfo;
	/** 应用列表里不上传的应用名称 */
	public static String[] appFilter;
	/** 屏幕高度(px) */
	public static int height;
	/** 每个请求带的头 */
	public static Map<String, String> mHeaderMap;
	/** 反馈数量 */
	public static int adviceNum;

	@Override
	public void onCreate() {
		super.onCreate();
		PackageManager pm = getPackageManager();
		try {
			// If the package lookup throws, versionName stays null and the appversion header below
			// carries null.
			versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		umeng_channel = Utils.getMetaValue(this, "UMENG_CHANNEL");

		DisplayMetrics dm = getResources().getDisplayMetrics();
		height = dm.heightPixels;

		// Holds only this app's own label, as loaded through the package manager.
		appFilter = new String[] { getApplicationInfo().loadLabel(pm).toString() };

		mHeaderMap = new HashMap<String, String>();
		mHeaderMap.put("appversion", versionName);
		mHeaderMap.put("channel", umeng_channel);

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		mUserInfo = new UserInfo();
		// Missing keys fall back to user type "app" and empty strings, so a first launch yields a
		// user with an empty uid and token.
		mUserInfo.setUsertype(sp.getString("user_type", "app"));
		mUserInfo.setUid(sp.getString("uid", ""));
		mUserInfo.setToken(sp.getString("token", ""));
		mUserInfo.setUsername(sp.getString("username", ""));
		mUserInfo.setHeadImg(sp.getString("head_img", ""));

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

}
