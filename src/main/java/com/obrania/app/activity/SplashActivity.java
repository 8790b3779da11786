/*
 * Launch screen. On first launch it clears the "isFirst" preference and goes straight to
 * GuideActivity; otherwise it shows the splash layout, registers the device with the server, may
 * start the floating window service and posts CLOSE_SPLASH for three seconds later. Meanwhile the
 * ad image request refreshes the stored ad URL, whose previous value is what initViews displays
 * now. When CLOSE_SPLASH arrives, handleMsg records user-installed apps that pass both filters
 * into the local database, then opens MainActivity.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.db.AppDB;
import com.obrania.app.db.AppDto;
import com.obrania.app.service.FloatingWindowService;
import com.obrania.util.AppUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.Utils;
import com.obrania.view.AutoImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final int CLOSE_SPLASH = 2000;

    private static final int GET_AD_IMAGE_RESULT = 1000;

    /**
     * Request code for the user registration reply, which triggers push setup.
     */
    public static final int INIT_USER_RESULT = 1001;

    /**
     * Package-name MD5 values whose apps are left out of the database list.
     */
    private static final String[] appMd5Filter = { "e7632379f1e934fda1a84452aa94b6a4" };

    private AutoImageView aiv_splash_ad;
    private ImageView iv_splash_cache;

    private SharedPreferences mSharedPreferences;

    private AppDB appDB;

    private String adImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
	boolean isFirst = sp.getBoolean("isFirst", true);
	// A missing key counts as first launch; writing false before leaving makes the guide show
	// once.
	if (isFirst) {
	    SharedPreferences.Editor edit = sp.edit();
	    edit.putBoolean("isFirst", false);
	    edit.commit();
	    Intent intent = new Intent(this, GuideActivity.class);
	    startActivity(intent);
	    finish();
	} else {
	    init(R.layout.activity_splash);
	    initUser();
	    // mSharedPreferences is assigned in initParam, so this read relies on init having run it.
	    boolean is_float_window_on = mSharedPreferences.getBoolean("float_window_on_off", true);
	    if (is_float_window_on) {
		startService(new Intent(getApplicationContext(), FloatingWindowService.class));
	    }
	    // After 3000 ms handleMsg receives CLOSE_SPLASH and moves on, unless the screen is already
	    // finishing.
	    getHandler().sendEmptyMessageDelayed(CLOSE_SPLASH, 3000);
	}
    }

    @Override
    protected void initParam() {
	mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	appDB = new AppDB(getApplicationContext());
    }

    @Override
    protected void initViews() {
	aiv_splash_ad = (AutoImageView) findViewById(R.id.aiv_splash_ad);
	iv_splash_cache = (ImageView) findViewById(R.id.iv_splash_cache);
	// The empty default means no ad is shown until a URL has been stored.
	adImageUrl = mSharedPreferences.getString("ad_image_url", "");
	if (!TextUtils.isEmpty(adImageUrl)) {
	    DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		    .cacheOnDisc().build();
	    ImageLoader.getInstance().displayImage(adImageUrl, aiv_splash_ad, displayImageOptions);
	}
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
	HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.cardhub.example/ad/getAdImage");
	httpRequestData.addParam("key", 31 + "");
	HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(),
		GET_AD_IMAGE_RESULT);
    }

    private void initUser() {
	HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.cardhub.example/user");
	httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
	// If either trim throws, the remaining parameter in the try is skipped and the request goes
	// out without it.
	try {
	    httpRequestData.addParam("osversion", Build.VERSION.RELEASE.trim());
	    httpRequestData.addParam("client", Build.MODEL.trim());
	} catch (Exception e) {
	}
	httpRequestData.addParam("channel", App.umeng_channel);
	httpRequestData.addParam("appversion", App.versionName);
	HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(),
		INIT_USER_RESULT);
    }

    private void addAppsToDb() {
	ArrayList<AppDto> appDtoList = new ArrayList<AppDto>();
	List<PackageInfo> packages = getPackageManager().getInstalledPackages(
		PackageManager.GET_SIGNATURES);
	for (int i = 0; i < packages.size(); i++) {
	    PackageInfo packageInfo = packages.get(i);
	    // Only apps without the system flag are considered.
	    if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
		AppDto appDto = new AppDto();
		appDto.setAppName(packageInfo.applicationInfo.loadLabel(getPackageManager())
			.toString());
		appDto.setPackageName(packageInfo.applicationInfo.packageName);
		appDto.setVersionName(packageInfo.versionName);
		appDto.setPackageNameMd5(StringUtil.md5(packageInfo.applicationInfo.packageName));
		// An app is kept only when both filters return true, i.e. neither its label nor its
		// package MD5 is listed.
		if (appFilter(appDto.getAppName()) && appMd5Filter(appDto.getPackageNameMd5())) {
		    appDtoList.add(appDto);
		}
	    }
	}
	appDB.addApps(appDtoList);

    }

    /**
     * Returns false when the label equals any entry of App.appFilter; TextUtils.equals also treats
     * two nulls as equal.
     */
    private boolean appFilter(String appName) {
	boolean flag = true;
	for (String filterName : App.appFilter) {
	    if (TextUtils.equals(filterName, appName)) {
		flag = false;
		break;
	    }
	}
	return flag;
    }

    private boolean appMd5Filter(String appMd5) {
	boolean flag = true;
	for (String filterMd5 : appMd5Filter) {
	    if (TextUtils.equals(filterMd5, appMd5)) {
		flag = false;
		break;
	    }
	}
	return flag;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handleMsg(Message msg) {
	switch (msg.what) {
	case HttpRequestUtil.ERROR:
	    NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
	    break;
	case GET_AD_IMAGE_RESULT:
	    HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
	    // The response body is the ad URL itself; an empty body clears the stored URL so the next
	    // launch shows no ad.
	    String newAdImageUrl = httpRequestData.getResult();
	    if (newAdImageUrl != null) {
		if ("".equals(newAdImageUrl)) {
		    SharedPreferences.Editor edit = mSharedPreferences.edit();
		    edit.putString("ad_image_url", "");
		    edit.commit();
		} else {
		    // A changed URL is stored and loaded into iv_splash_cache with disc caching, so the
		    // image can already be on disc when initViews shows it on the next launch.
		    if (!TextUtils.equals(adImageUrl, newAdImageUrl)) {
			SharedPreferences.Editor edit = mSharedPreferences.edit();
			edit.putString("ad_image_url", newAdImageUrl);
			edit.commit();
			DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc().build();
			ImageLoader.getInstance().displayImage(newAdImageUrl, iv_splash_cache, displayImageOptions);
		    }
		}
	    }
	    break;
	case INIT_USER_RESULT:
	    // Push defaults to on when the preference was never set.
	    boolean is_push_on = mSharedPreferences.getBoolean("push_on_off", true);
	    if (is_push_on) {
		PushManager.startWork(getApplicationContext(), 0,
			Utils.getMetaValue(getApplicationContext(), "api_key"));
		PushManager.listTags(getApplicationContext());
	    }
	    break;
	case CLOSE_SPLASH:
	    // 启动页已被返回键关掉：不再打开主界面
	    if (isFinishing()) {
		break;
	    }
	    // Runs before the main screen is opened, so the app list is written first.
	    addAppsToDb();
	    Intent intent = new Intent(this, MainActivity.class);
	    startActivity(intent);
	    finish();
	    break;

	default:
	    break;

	}
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart("\u542f\u52a8\u9875"); // 统计页面
	MobclickAgent.onResume(this); // 友盟统计
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("\u542f\u52a8\u9875");
	MobclickAgent.onPause(this);
    }

}
