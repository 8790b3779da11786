/*
 * Checks that every activity in the manifest starts with some content and that every layout file
 * inflates. The test signs in and sets isFirst to false. It then builds intents with extras for
 * the screens that need them, several filled by post calls to StubServer so each carries an
 * already parsed reply. Each manifest activity is launched with its intent, or with an empty one,
 * and its listed tab ids are clicked. Its content view must then have children. Last, each file in
 * src/main/res/layout is inflated using the final activity as context.
 */
package com.obrania.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obrania.app.bean.AdPageResult;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.InfoBean;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.app.bean.SearchResult;
import com.obrania.util.AppUtil;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppTestCase {

	/** Every activity of the manifest starts with its layout (each tab too) on seed data; every layout file inflates. */
	@Test
	public void everyScreenOfTheManifestInflates() throws Exception {
		// Screens read the signed-in user from prefs and App.mUserInfo, so sign-in happens before
		// any launch.
		signIn();
		Context context = RuntimeEnvironment.getApplication();
		// 不是第一次运行：SplashActivity 显示自己的页面而不是转到引导页
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isFirst", false).commit();
		// The device id goes out as the appid parameter of each request below.
		String appid = AppUtil.getDeviceId(context);
		Map<String, Intent> intents = new HashMap<String, Intent>();
		Intent intent = new Intent();
		// post blocks until the reply is parsed, so the intent carries a ready bean under this
		// extra name.
		intent.putExtra("GameInfoResult", post(GameInfoResult.class, "https://m20.a.cardhub.example/html/gameInfo",
				"appid", appid, "gid", "100000101", "phoneType", "android", "uid", "100001", "token", "9f4c2e7a1b3d"));
		intents.put("GameDetailActivity", intent);
		intent = new Intent().putExtra("aid", "2001").putExtra("IsFromGame", false);
		intent.putExtra("KaInfoResult", post(KaInfoResult.class, "http://m20.a.giftserver.example/lika/getKaInfo",
				"appid", appid, "aid", "2001"));
		intents.put("CardDetailActivity", intent);
		// The empty CONTENT matches the empty keyword of the search request.
		intent = new Intent().putExtra("CONTENT", "");
		intent.putExtra("SEARCHRESULT", post(SearchResult.class, "http://api.gamebox.example/search/search",
				"keyword", "", "appid", appid));
		intents.put("SearchResultActivity", intent);
		intents.put("AdPageActivity", new Intent().putExtra("AD_PAGE_RESULT",
				post(AdPageResult.class, "http://m20.a.giftserver.example/ad/download", "aid", "1")));
		// The feedback bean is built by hand, not fetched.
		InfoBean feedback = new InfoBean();
		feedback.setId("1");
		feedback.setUsername("测试玩家");
		feedback.setTitle("希望多出一些节日礼包emoji_001");
		intents.put("AdviceDetailActivity", new Intent().putExtra("InfoBean", feedback));
		intents.put("AuthPlatformActivity", new Intent().putExtra("flag", "TENCENT"));
		intents.put("WebViewActivity", new Intent().putExtra("url", "http://api.feedback.example/share/opintion"));
		intents.put("WebViewPlayerActivity", new Intent().putExtra("url",
				"http://static.gamebox.example/video/100000101_1.html"));
		// 各页的标签
		Map<String, int[]> tabs = new HashMap<String, int[]>();
		// These ids are clicked after launch so that each tab's content gets built and checked
		// too.
		tabs.put("MainActivity", new int[] { R.id.ll_menu_game, R.id.ll_menu_search, R.id.ll_menu_personal });
		tabs.put("GameDetailActivity", new int[] { R.id.bt_jianjie, R.id.bt_gonglue });
		tabs.put("MessageActivity", new int[] { R.id.bt_message_system });

		// The last launched activity is kept as the context for the layout inflation at the end.
		Activity last = null;
		for (ActivityInfo info : context.getPackageManager().getPackageInfo(context.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			// The simple class name after the last dot is the key into intents and tabs.
			String name = info.name.substring(info.name.lastIndexOf('.') + 1);
			intent = intents.containsKey(name) ? intents.get(name) : new Intent();
			// setClassName points the intent at the manifest entry. Map intents are used at most
			// once, since each manifest name appears once.
			last = launch(Class.forName(info.name).asSubclass(Activity.class), intent.setClassName(context, info.name));
			settle();
			// Screens with no tabs get an empty array, so the loop body does not run.
			for (int tab : tabs.containsKey(name) ? tabs.get(name) : new int[0]) {
				click(last, tab);
				settle();
			}
			ViewGroup content = (ViewGroup) last.findViewById(android.R.id.content);
			// WXCallbackActivity is the only activity allowed to show no content.
			assertTrue(name + " shows nothing", content.getChildCount() > 0 || last instanceof WXCallbackActivity);
		}

		// 对话框、弹窗、悬浮窗等不随页面出现的布局
		FrameLayout parent = new FrameLayout(last);
		// Each file name is cut before its first dot, so a file such as a.xml gives the field name
		// a. That field of R.layout is read by reflection to get the resource id.
		for (String file : new File("src/main/res/layout").list()) {
			String layout = file.substring(0, file.indexOf('.'));
			// attachToRoot is false: the parent only supplies layout params, and nothing is added
			// to it.
			LayoutInflater.from(last).inflate(R.layout.class.getField(layout).getInt(null), parent, false);
		}
	}
}
