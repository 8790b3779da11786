/*
 * Hosts the app's four bottom tabs and reports which user-installed apps are on the device to a
 * server. The lifecycle hooks create the fragments, views and listeners. initData then opens the
 * first tab and turns the locally stored app list into JSON. It submits that JSON through
 * requestSetList when the last success is older than twelve hours or the list's hash has changed.
 * The reply comes back on the shared handler in handleMsg, which stores the hash and time and
 * saves the returned game lists to AppDB. Other screens reach this instance through
 * App.mainActivity to refresh its red dots.
 */
package com.obrania.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseFragmentActivity;
import com.obrania.app.R;
import com.obrania.app.bean.AppBean;
import com.obrania.app.bean.SetListResult;
import com.obrania.app.db.AppDB;
import com.obrania.app.db.AppDto;
import com.obrania.app.fragment.HomeGameFragment;
import com.obrania.app.fragment.HomeGiftFragment;
import com.obrania.app.fragment.HomePersonalFragment;
import com.obrania.app.fragment.HomeSearchFragment;
import com.obrania.app.service.FloatingWindowService;
import com.obrania.util.AppUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.LogUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ToastUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragmentActivity {

	/**
	 * Each tag names both the fragment in the transaction and the menu item to highlight: 1 gift,
	 * 2 game, 3 search, 4 personal.
	 */
	public static final String tag1 = "1";
	public static final String tag2 = "2";
	public static final String tag3 = "3";
	public static final String tag4 = "4";
	/**
	 * Starts empty, so the first setTabSelection call always goes through; it is cleared again
	 * when the back key finishes the activity.
	 */
	public String curFragmentTag = "";

	private LinearLayout ll_menu_gift, ll_menu_game, ll_menu_search, ll_menu_personal;
	private ImageView iv_menu_gift, iv_menu_game, iv_menu_search, iv_menu_personal;
	private TextView tv_menu_gift, tv_menu_game, tv_menu_search, tv_menu_personal;

	private HomeGiftFragment homeGiftFragment;
	private HomeGameFragment homeGameFragment;
	private HomeSearchFragment homeSearchFragment;
	private HomePersonalFragment homePersonalFragment;

	/**
	 * Handler code for the delayed popup; SET_LIST_RESULT is the code handed to the HTTP helper so
	 * the app-list reply can be told apart in handleMsg.
	 */
	public static final int XIAO_MI_WHAT = 3000;
	public static final int SET_LIST_RESULT = 1000;

	private AppDB appDB;
	private SharedPreferences mSharedPreferences;
	/**
	 * JSON of the app list built in initData; handleMsg hashes it again after a successful
	 * submission.
	 */
	private String applist;

	/**
	 * Request and result codes matched in onActivityResult; both the login pair and the config
	 * pair lead to a refresh of the personal tab's user info.
	 */
	public static final int REQUEST_CODE_LOGIN = 3000;
	public static final int RESULT_CODE_LOGIN_SUCCESS = 3001;
	public static final int REQUEST_CODE_CONFIG = 3002;
	public static final int RESULT_CODE_CONFIG_EXIT = 3003;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Non-null only when the system recreates the activity, so this block runs on restore and
		// not on a first start.
		if (savedInstanceState != null) {
			LogUtil.d("MainActivity 重新加载");

			// Built here because addAppsToDb below writes to it and this block runs before init.
			appDB = new AppDB(getApplicationContext());
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			// The float window counts as on when the preference was never set.
			boolean isFloatWindowOn = mSharedPreferences.getBoolean("float_window_on_off", true);
			if (isFloatWindowOn) {
				startService(new Intent(getApplicationContext(), FloatingWindowService.class));
			}

			// Rescans installed packages so the table that initData reads matches the current
			// device.
			addAppsToDb();
		}
		init(R.layout.activity_main);
		UmengUpdateAgent.update(this);

		// The match is case-sensitive on these two spellings only, so a model string holding only
		// "Mi" does not qualify. Because handleMsg sets is_set_float, the popup is scheduled three
		// seconds after start at most once.
		if (!TextUtils.isEmpty(Build.MODEL) && (Build.MODEL.contains("MI") || Build.MODEL.contains("mi"))) {
			boolean isSetFloat = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("is_set_float", false);
			if (!isSetFloat) {
				getHandler().sendEmptyMessageDelayed(XIAO_MI_WHAT, 3 * 1000);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		LogUtil.d("MainActivity 回收");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch forwards to the personal fragment created in initParam. Photo results are
		// passed on only with RESULT_OK, so a cancelled pick or capture is dropped.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_CODE_LOGIN_SUCCESS) {
			homePersonalFragment.updateUserInfo();
		} else if (requestCode == REQUEST_CODE_CONFIG && resultCode == RESULT_CODE_CONFIG_EXIT) {
			homePersonalFragment.updateUserInfo();
		} else if (resultCode == Activity.RESULT_OK && requestCode == HomePersonalFragment.PHOTO_REQUEST_GALLERY) {
			homePersonalFragment.onPhotoResult(requestCode, data);
		} else if (resultCode == Activity.RESULT_OK && requestCode == HomePersonalFragment.PHOTO_REQUEST_TAKEPHOTO) {
			homePersonalFragment.onPhotoResult(requestCode, data);
		} else if (resultCode == Activity.RESULT_OK && requestCode == HomePersonalFragment.PHOTO_REQUEST_CUT) {
			homePersonalFragment.onPhotoResult(requestCode, data);
		}
	}

	@Override
	protected void initParam() {
		// Published globally so MessageActivity can call refreshMsgRedDot on this instance.
		App.mainActivity = this;
		appDB = new AppDB(getApplicationContext());
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Each fragment is created once and handed out again by getFragment, so switching tabs
		// reuses the same instances.
		homeGiftFragment = new HomeGiftFragment();
		homeGameFragment = new HomeGameFragment();
		homePersonalFragment = new HomePersonalFragment();
		homeSearchFragment = new HomeSearchFragment();
	}

	@Override
	protected void initViews() {
		ll_menu_gift = (LinearLayout) findViewById(R.id.ll_menu_gift);
		ll_menu_game = (LinearLayout) findViewById(R.id.ll_menu_game);
		ll_menu_search = (LinearLayout) findViewById(R.id.ll_menu_search);
		ll_menu_personal = (LinearLayout) findViewById(R.id.ll_menu_personal);

		iv_menu_gift = (ImageView) findViewById(R.id.iv_menu_gift);
		iv_menu_game = (ImageView) findViewById(R.id.iv_menu_game);
		iv_menu_search = (ImageView) findViewById(R.id.iv_menu_search);
		iv_menu_personal = (ImageView) findViewById(R.id.iv_menu_personal);

		tv_menu_gift = (TextView) findViewById(R.id.tv_menu_gift);
		tv_menu_game = (TextView) findViewById(R.id.tv_menu_game);
		tv_menu_search = (TextView) findViewById(R.id.tv_menu_search);
		tv_menu_personal = (TextView) findViewById(R.id.tv_menu_personal);
	}

	@Override
	protected void initListener() {
		// All four menu rows go to onClick below, which maps their ids to tags.
		ll_menu_gift.setOnClickListener(this);
		ll_menu_game.setOnClickListener(this);
		ll_menu_search.setOnClickListener(this);
		ll_menu_personal.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Opens the gift tab first; curFragmentTag is still empty, so the call is not skipped.
		setTabSelection(tag1);

		ArrayList<AppDto> appDtoList = appDB.selectAllApps();
		ArrayList<AppBean> appBeanList = new ArrayList<AppBean>();
		for (AppDto appDto : appDtoList) {
			AppBean appBean = new AppBean();
			// Package names are sent as the MD5 hashes stored by addAppsToDb, not as plain names.
			appBean.setName(appDto.getAppName().trim());
			appBean.setPackageName(appDto.getPackageNameMd5());
			appBeanList.add(appBean);
		}

		// With an empty table nothing is sent, and the stored hash and time stay as they were.
		if (appBeanList.size() > 0) {
			// A stored time of 0 means no submission has succeeded yet. For example, now minus 0
			// is far above 43,200,000 ms (12 × 60 × 60 × 1000), so the list is sent.
			long time = mSharedPreferences.getLong("app_list_time", 0l);
			applist = new Gson().toJson(appBeanList);
			// The second test rejects a stored time later than now, for example after the clock
			// was set back, and sends the list rather than relying on the hash.
			if (System.currentTimeMillis() - time < 43200000L && System.currentTimeMillis() - time > 0) {
				// 十二小时内，检查下系统列表是否修改过
				if (TextUtils.equals(StringUtil.md5(applist), mSharedPreferences.getString("app_list", ""))) {
					LogUtil.d("++++++++++++++ 忽略此次SETLIST ++++++++++++++++");
					// 用不着提交列表了
				} else {
					// 提交列表
					LogUtil.d("++++++++++++++ 2 SETLIST ++++++++++++++++");
					requestSetList();
				}
			} else {
				// 超过十二小时，提交列表
				LogUtil.d("++++++++++++++ 1 SETLIST ++++++++++++++++");
				requestSetList();
			}
		}

	}

	/**
	 * Sends the device id and the app-list JSON; the reply arrives in handleMsg as
	 * SET_LIST_RESULT.
	 */
	private void requestSetList() {
		HttpRequestData httpRequestData = new HttpRequestData("https://m20.a.example/gameinfo/setList");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
		httpRequestData.addParam("appList", applist);
		// When usertype is set and is not "app", uid and token are sent as well; otherwise the
		// request reports usertype "app" with no credentials.
		if (!TextUtils.isEmpty(App.mUserInfo.getUsertype()) && !TextUtils.equals("app", App.mUserInfo.getUsertype())) {
			httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
			httpRequestData.addParam("uid", App.mUserInfo.getUid());
			httpRequestData.addParam("token", App.mUserInfo.getToken());
		} else {
			httpRequestData.addParam("usertype", "app");
		}
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), SET_LIST_RESULT);
	}

	/**
	 * Updates the menu highlight, then replaces the fragment in the content container and tags it
	 * with the same string.
	 */
	private void setTabSelection(String tag) {
		if (TextUtils.equals(tag, curFragmentTag)) {
			// 如果当前选中，就啥都不做了
			return;
		}

		curFragmentTag = tag;
		switchMenu(tag);

		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content, getFragment(tag), tag);
		fragmentTransaction.commit();
	}

	private Fragment getFragment(String tag) {
		if (TextUtils.equals(tag1, tag)) {
			return homeGiftFragment;
		} else if (TextUtils.equals(tag2, tag)) {
			return homeGameFragment;
		} else if (TextUtils.equals(tag3, tag)) {
			return homeSearchFragment;
		} else if (TextUtils.equals(tag4, tag)) {
			return homePersonalFragment;
		}

		return null;
	}

	/**
	 * resetMenu first dims all four items, so a known tag leaves exactly one item highlighted and
	 * an unknown tag leaves none.
	 */
	private void switchMenu(String tag) {
		resetMenu();

		if (TextUtils.equals(tag1, tag)) {
			ll_menu_gift.setBackgroundColor(getResources().getColor(R.color.menu_bg));
			iv_menu_gift.setImageResource(R.drawable.menu_gift);
			tv_menu_gift.setTextColor(Color.WHITE);
		} else if (TextUtils.equals(tag2, tag)) {
			ll_menu_game.setBackgroundColor(getResources().getColor(R.color.menu_bg));
			iv_menu_game.setImageResource(R.drawable.menu_game);
			tv_menu_game.setTextColor(Color.WHITE);
		} else if (TextUtils.equals(tag3, tag)) {
			ll_menu_search.setBackgroundColor(getResources().getColor(R.color.menu_bg));
			iv_menu_search.setImageResource(R.drawable.menu_search);
			tv_menu_search.setTextColor(Color.WHITE);
		} else if (TextUtils.equals(tag4, tag)) {
			ll_menu_personal.setBackgroundColor(getResources().getColor(R.color.menu_bg));
			iv_menu_personal.setImageResource(R.drawable.menu_personal);
			tv_menu_personal.setTextColor(Color.WHITE);
		}
	}

	private void resetMenu() {
		int color_menu_bg_un = getResources().getColor(R.color.menu_bg_un);
		int color_menu_tv_un = getResources().getColor(R.color.menu_tv_un);

		ll_menu_gift.setBackgroundColor(color_menu_bg_un);
		ll_menu_game.setBackgroundColor(color_menu_bg_un);
		ll_menu_search.setBackgroundColor(color_menu_bg_un);
		ll_menu_personal.setBackgroundColor(color_menu_bg_un);

		iv_menu_gift.setImageResource(R.drawable.menu_gift_un);
		iv_menu_game.setImageResource(R.drawable.menu_game_un);
		iv_menu_search.setImageResource(R.drawable.menu_search_un);
		iv_menu_personal.setImageResource(R.drawable.menu_personal_un);

		tv_menu_gift.setTextColor(color_menu_tv_un);
		tv_menu_game.setTextColor(color_menu_tv_un);
		tv_menu_search.setTextColor(color_menu_tv_un);
		tv_menu_personal.setTextColor(color_menu_tv_un);
	}

	/**
	 * Does nothing unless the personal tab is current; MessageActivity calls it after clearing the
	 * message_red_dot preference.
	 */
	public void refreshMsgRedDot() {
		if (TextUtils.equals(curFragmentTag, tag4)) {
			// 刷新个人界面红点
			homePersonalFragment.refreshRedDot();
		}
	}

	/**
	 * Same pattern for the game tab: the call is ignored unless tag 2 is shown.
	 */
	public void refreshGameListRedDot() {
		if (TextUtils.equals(curFragmentTag, tag2)) {
			// 刷新游戏列表
			homeGameFragment.refreshRedDot();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_menu_gift:
			setTabSelection(MainActivity.tag1);
			break;
		case R.id.ll_menu_game:
			setTabSelection(MainActivity.tag2);
			break;
		case R.id.ll_menu_search:
			setTabSelection(MainActivity.tag3);
			break;
		case R.id.ll_menu_personal:
			setTabSelection(MainActivity.tag4);
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		// The exception travels in msg.obj and is passed to NetUtil for handling.
		case HttpRequestUtil.ERROR:
			NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
			break;
		case SET_LIST_RESULT:
			HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
			// A reply that cannot be parsed gives null and is ignored without any message.
			SetListResult setListResult = JsonUtil.fromJson(httpRequestData.getResult(), SetListResult.class);
			if (setListResult != null) {
				if (setListResult.getRet() == 0) {
					// Hash and time are stored only when ret is 0. After a rejected submission,
					// initData therefore still sees the old values and sends the list again on its
					// next run.
					if (applist != null) {
						mSharedPreferences.edit().putString("app_list", StringUtil.md5(applist)).commit();
						mSharedPreferences.edit().putLong("app_list_time", System.currentTimeMillis()).commit();
					}
					// 插入全量集合
					appDB.addGamesWeb(setListResult.getGame_web());
					// Both game lists from the reply are saved; the web list is added on the line
					// above.
					appDB.addGames360(setListResult.getGame_360());
				} else {
					// Any nonzero ret shows the server's message as a short toast.
					ToastUtil.showToastShort(MainActivity.this, setListResult.getMsg());
				}
			}
			break;
		case XIAO_MI_WHAT:
			final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			final SharedPreferences.Editor edit = defaultSharedPreferences.edit();
			// The flag is saved before the popup appears, so the popup is offered once even if the
			// user cancels it.
			edit.putBoolean("is_set_float", true);
			edit.commit();
			showPopupWindow(ll_menu_personal);
			break;
		}
	}

	private PopupWindow popupWindow;

	/**
	 * The window is built lazily and kept in the field. Each button dismisses it and sets the
	 * field to null, so the next call builds a new one. The given view supplies the window to show
	 * over.
	 */
	private void showPopupWindow(View token) {
		if (popupWindow == null) {
			View view = View.inflate(this, R.layout.pop_float_set, null);
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			Button bt_set_float = (Button) view.findViewById(R.id.bt_set_float);
			Button bt_cancel_float = (Button) view.findViewById(R.id.bt_cancel_float);
			bt_set_float.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// Opens the system details page for this package, which is identified by a
					// "package:" URI.
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					String packageUri = "package:" + getPackageName();
					Uri uri = Uri.parse(packageUri);
					intent.setData(uri);
					intent.addFlags(4096);
					startActivity(intent);

					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			bt_cancel_float.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
			// Not focusable, so key events such as back keep reaching the activity while the popup
			// is shown.
			popupWindow.setFocusable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		popupWindow.showAtLocation(token, Gravity.CENTER, 0, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When coming from an auth flow, back finishes at once and clears the flag so later
			// back presses ask again; otherwise a confirm dialog does the finishing.
			if (App.isFromAuth) {
				finish();
				curFragmentTag = "";
				App.isFromAuth = false;
			} else {
				new AlertDialog.Builder(this).setTitle("提 示").setMessage("确定要退出吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
						curFragmentTag = "";
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}
			break;
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics agent's session tracking is paired across onResume and onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 添加应用到数据库
	 */
	private void addAppsToDb() {
		// Keeps only apps without FLAG_SYSTEM whose label is not in App.appFilter, hashing each
		// package name so initData can upload it.
		ArrayList<AppDto> appDtoList = new ArrayList<AppDto>();
		List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);// 装的PackageInfo
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo packageInfo = packages.get(i);
			// 判断是否是自带的应用
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				AppDto tmpInfo = new AppDto();
				tmpInfo.setAppName(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
				tmpInfo.setPackageName(packageInfo.applicationInfo.packageName);
				tmpInfo.setVersionName(packageInfo.versionName);
				tmpInfo.setPackageNameMd5(StringUtil.md5(packageInfo.applicationInfo.packageName));
				if (appFilter(tmpInfo.getAppName())) {
					appDtoList.add(tmpInfo);
				}
			}
		}

		appDB.addApps(appDtoList);
	}

	/**
	 * 过滤应用名称
	 */
	private boolean appFilter(String appName) {
		// Returns false on an exact, case-sensitive label match, which means the app is dropped;
		// an empty filter keeps every app.
		for (String f : App.appFilter) {
			if (TextUtils.equals(f, appName)) {
				return false;
			}
		}
		return true;
	}

}
