/*
 * Settings screen that stores three boolean switches (floating window, push, Wi-Fi) in the default
 * SharedPreferences, all defaulting to true when unset. It also shows and clears an on-disk cache
 * folder, runs a forced update check, and logs the user out. initData reads the stored values into
 * the checkboxes and starts the floating-window service when that switch is on. The checkbox
 * listeners write each change back and start or stop the matching service. Logout rewrites the
 * stored user type to "app" and reports back to the caller through the activity result.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.service.FloatingWindowService;
import com.obrania.util.AppUtil;
import com.obrania.util.FileUtil;
import com.obrania.util.ToastUtil;
import com.obrania.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

public class ConfigActivity extends BaseActivity {

	private ImageView iv_back;
	private RelativeLayout rl_about_me;
	private RelativeLayout rl_setting_clear;
	private TextView tv_setting_clear;
	private CheckBox cb_float_window;
	private CheckBox cb_app_push;
	private CheckBox cb_wifi;
	private RelativeLayout rl_setting_exit;
	private RelativeLayout rl_setting_check_version;
	/**
	 * Created in initParam, so initListener and initData must run after it.
	 */
	private SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_config);
	}

	@Override
	protected void initParam() {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_setting_clear = (TextView) findViewById(R.id.tv_setting_clear);
		rl_setting_exit = (RelativeLayout) findViewById(R.id.rl_setting_exit);
		rl_about_me = (RelativeLayout) findViewById(R.id.rl_about_me);
		rl_setting_clear = (RelativeLayout) findViewById(R.id.rl_setting_clear);
		cb_float_window = (CheckBox) findViewById(R.id.cb_float_window);
		cb_app_push = (CheckBox) findViewById(R.id.cb_app_push);
		rl_setting_check_version = (RelativeLayout) findViewById(R.id.rl_setting_check_version);
		cb_wifi = (CheckBox) findViewById(R.id.cb_wifi);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		rl_setting_exit.setOnClickListener(this);
		rl_about_me.setOnClickListener(this);
		rl_setting_clear.setOnClickListener(this);
		rl_setting_check_version.setOnClickListener(this);
		// The floating-window switch writes "float_window_on_off" and starts or stops
		// FloatingWindowService to match.
		cb_float_window.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSharedPreferences.edit().putBoolean("float_window_on_off", true).commit();
					// The value was just written as true, so this read is always true and the
					// service is always started on check.
					boolean is_float_window_on_1 = mSharedPreferences.getBoolean("float_window_on_off", true);
					if(is_float_window_on_1) {
						startService(new Intent(getApplicationContext(), FloatingWindowService.class));
					}
				} else{
					// Only stops the service and writes false when the stored value was still
					// true, so unchecking twice makes no second call.
					boolean is_float_window_on_1 = mSharedPreferences.getBoolean("float_window_on_off", true);
					if(is_float_window_on_1) {
						mSharedPreferences.edit().putBoolean("float_window_on_off", false).commit();
						stopService(new Intent(getApplicationContext(), FloatingWindowService.class));
					}
				}
			}
		});

		cb_app_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					// Registers with Baidu push using the value the util reads under "api_key",
					// then requests the tag list; unchecking stops push work. The choice is saved
					// as "push_on_off".
					PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(getApplicationContext(), "api_key"));
					PushManager.listTags(getApplicationContext());
					mSharedPreferences.edit().putBoolean("push_on_off", true).commit();
				} else {
					PushManager.stopWork(getApplicationContext());
					mSharedPreferences.edit().putBoolean("push_on_off", false).commit();
				}

			}
		});

		// Only the "wifi_on_off" preference is written here; nothing else in this screen reads it.
		cb_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mSharedPreferences.edit().putBoolean("wifi_on_off", true).commit();
				} else{
					mSharedPreferences.edit().putBoolean("wifi_on_off", false).commit();
				}
			}
		});
	}

	@Override
	protected void initData() {
		// The cache size is shown only when the obrania folder exists under the SD card path;
		// otherwise the label keeps its layout text.
		File file = new File(AppUtil.getSDCardPath() + "/" + "obrania");
		if(file.exists()){
			String size = FileUtil.getDirSize(AppUtil.getSDCardPath() + "/" + "obrania");
			tv_setting_clear.setText(size + "M");
		}

		// Each preference defaults to true, so on a fresh install all three checkboxes start
		// checked.
		boolean is_float_window_on = mSharedPreferences.getBoolean("float_window_on_off", true);
		if(is_float_window_on) {
			cb_float_window.setChecked(true);
		} else {
			cb_float_window.setChecked(false);
		}

		boolean is_push_on = mSharedPreferences.getBoolean("push_on_off", true);
		if(is_push_on) {
			cb_app_push.setChecked(true);
		} else {
			cb_app_push.setChecked(false);
		}

		boolean is_wifi_on = mSharedPreferences.getBoolean("wifi_on_off", true);
		if(is_wifi_on) {
			cb_wifi.setChecked(true);
		} else {
			cb_wifi.setChecked(false);
		}

		//自动启动悬浮窗
		boolean is_float_window_on_1 = mSharedPreferences.getBoolean("float_window_on_off", true);
		// Runs on every initData while the switch is on; a repeat startService reaches the already
		// running service rather than creating a second one.
		if(is_float_window_on_1) {
			startService(new Intent(getApplicationContext(), FloatingWindowService.class));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_about_me:
			startActivity(new Intent(this, AbountMeActivity.class));
			break;
		case R.id.rl_setting_clear:
			File file = new File(AppUtil.getSDCardPath() + "/" + "obrania");
			// Deletes the whole folder and then shows "0.0M" directly instead of measuring again.
			FileUtil.deleteDir(file);
			ToastUtil.showToastShort(getApplicationContext(), "清空缓存成功");
			tv_setting_clear.setText("0.0M");
			break;
		case R.id.rl_setting_check_version:
			// Reset to the SDK defaults before the listener is set; this listener shows a toast
			// only for code 1 and does nothing for any other code.
			UmengUpdateAgent.setDefault();
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener()
			{
				@Override
				public void onUpdateReturned(int code, UpdateResponse arg1)
				{
					switch (code)
					{
					case 1:
						ToastUtil.showToastShort(getApplicationContext(), "您安装的是最新版本");
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.rl_setting_exit:
			// An empty user type or "app" counts as not logged in, so the button sends the user to
			// the login screen instead.
			if (TextUtils.isEmpty(App.mUserInfo.getUsertype()) || TextUtils.equals("app", App.mUserInfo.getUsertype())) {
				ToastUtil.showToastShort(getApplicationContext(), "请先登录");
				startActivity(new Intent(this, LoginUserActivity.class));
				finish();
			} else {
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// Logout is saved as user_type "app" both in preferences and in memory, so the
				// check above treats the user as logged out from now on.
				sharedPreferences.edit().putString("user_type", "app").commit();
				App.mUserInfo.setUsertype("app");
				ToastUtil.showToastShort(getApplicationContext(), "退出成功");
				// MainActivity.RESULT_CODE_CONFIG_EXIT lets the caller's onActivityResult react to
				// the logout.
				setResult(MainActivity.RESULT_CODE_CONFIG_EXIT);
				finish();
			}
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics records time on this page only while it is
		// shown.
		MobclickAgent.onPageStart("系统设置页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("系统设置页");
		MobclickAgent.onPause(this);
	}
}
