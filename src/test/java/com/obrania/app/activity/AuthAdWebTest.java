/*
 * Tests three screens against Robolectric shadows. Platform sign-in: each login button opens
 * AuthPlatformActivity with only that platform visible. Clicking it authorizes through
 * OauthHelper, shows a toast and finishes, while an already authorized platform leaves the screen
 * open. App.isFromAuth, set by that flow, then makes MainActivity finish on back and clears the
 * flag. The ad test runs a local HttpServer that records click reports, checks the VIEW intent and
 * the GET it receives, and checks that an empty download URL gives a toast and nothing else. The
 * web test drives the shadow WebView's clients and history.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.bean.AdPageResult;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AuthAdWebTest extends AppTestCase {

	/** Login's two platform buttons lead to the sign-in screen showing that platform only; it signs in once. */
	@Test
	public void platformSignInFromLogin() throws Exception {
		LoginUserActivity login = launch(LoginUserActivity.class);
		// buttons, shown and media are parallel arrays indexed by i: 0 is one platform, 1 the
		// other.
		int[] buttons = { R.id.iv_login_sina, R.id.iv_login_qq };
		int[] shown = { R.id.tv_auth_sina, R.id.tv_auth_tqq };
		SHARE_MEDIA[] media = { SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT };
		for (int i = 0; i < 2; i++) {
			click(login, buttons[i]);
			final AuthPlatformActivity auth = follow(login, AuthPlatformActivity.class);
			assertEquals(View.VISIBLE, auth.findViewById(shown[i]).getVisibility());
			// For i of 0 or 1, 1 - i is the other platform, whose label must be hidden.
			assertEquals(View.GONE, auth.findViewById(shown[1 - i]).getVisibility());
			assertFalse(OauthHelper.isAuthenticated(auth, media[i]));
			click(auth, shown[i]);
			// Authorization completes asynchronously, so the test waits for finish before reading
			// the toast.
			waitFor(() -> auth.isFinishing());
			assertEquals("授权成功", lastToast());
			assertTrue(OauthHelper.isAuthenticated(auth, media[i]));
		}
		// 已授权：再点不再授权
		Intent again = new Intent(RuntimeEnvironment.getApplication(), AuthPlatformActivity.class).putExtra("flag", "SINA");
		AuthPlatformActivity signedIn = launch(AuthPlatformActivity.class, again);
		click(signedIn, R.id.tv_auth_sina);
		settle();
		assertFalse(signedIn.isFinishing());

		// 从授权回来，主界面按返回直接关闭，不再询问
		assertTrue(App.isFromAuth);
		MainActivity main = launch(MainActivity.class);
		// onKeyDown is called directly because the activity is not in a real window.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		assertFalse(App.isFromAuth);
	}

	/** The ad page shows the ad; download reports the click (GET click_url) and opens the download URL. */
	@Test
	public void adPageShowsAdAndDownloads() throws Exception {
		// The server's handler thread adds entries and the test thread polls them, so a blocking
		// queue carries them between the two.
		final BlockingQueue<String> hits = new LinkedBlockingQueue<String>();
		// Port 0 lets the system pick a free port, which is then read back into click_url.
		HttpServer clicks = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		clicks.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				hits.add(ex.getRequestMethod() + " " + ex.getRequestURI());
				// A length of -1 sends the 200 with no body.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		clicks.start();
		try {
			AdPageResult ad = new AdPageResult();
			ad.setTitle("夏日活动");
			ad.setInfo("活动期间登录即送豪华礼包。");
			ad.setLitpic("http://static.gamebox.example/img/ad_1.png");
			ad.setClick_url("http://localhost:" + clicks.getAddress().getPort() + "/click?ad=1");
			ad.setAd_url("http://static.download.example/file/com.starlegend.game.apk");
			AdPageActivity page = launch(AdPageActivity.class, adIntent(ad));
			assertEquals("夏日活动", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
			assertEquals("活动期间登录即送豪华礼包。", ((TextView) page.findViewById(R.id.tv_game_intro)).getText().toString());
			click(page, R.id.tv_download_game);
			Intent view = nextStarted(page);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(ad.getAd_url(), view.getDataString());
			// The click report may be sent from another thread, so poll waits up to 10 s for it.
			assertEquals("GET /click?ad=1", hits.poll(10, TimeUnit.SECONDS));

			// 没有下载地址：提示，不打开也不上报
			ad.setAd_url("");
			// The same bean with ad_url empty is launched again to check the no-URL case.
			AdPageActivity none = launch(AdPageActivity.class, adIntent(ad));
			click(none, R.id.tv_download_game);
			assertEquals("亲，该游戏暂时无法下载", lastToast());
			settle();
			assertNull(shadowOf(none).getNextStartedActivity());
			// poll with no timeout returns null at once. The settle above gave any report time to
			// arrive.
			assertNull(hits.poll());
		} finally {
			// stop runs in finally so the port is released even if an assertion fails.
			clicks.stop(0);
		}
	}

	/** The page loads the url, links open in place, the page title is shown if asked; back walks history, then closes. */
	@Test
	public void webViewLoadsTitlesAndGoesBack() throws Exception {
		String url = "http://api.example/share/opintion";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("url", url).putExtra("isUseHtmlTitle", true);
		WebViewActivity web = launch(WebViewActivity.class, intent);
		WebView view = (WebView) web.findViewById(R.id.webview);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// onReceivedTitle is called directly, as a loaded page would trigger it.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "意见反馈");
		assertEquals("意见反馈", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		// A true result means the activity loads the link itself, which the next line confirms.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url + "?page=2"));
		assertEquals(url + "?page=2", shadowOf(view).getLastLoadedUrl());
		// 模拟 WebView 记下的两页历史
		shadowOf(view).pushEntryToHistory(url);
		shadowOf(view).pushEntryToHistory(url + "?page=2");

		click(web, R.id.iv_back);
		// The first back goes back in history and keeps the screen.
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(web.isFinishing());
		click(web, R.id.iv_back);
		// With one entry left, the second back finishes the activity.
		assertTrue(web.isFinishing());

		WebViewActivity plain = launch(WebViewActivity.class, new Intent(intent).putExtra("isUseHtmlTitle", false));
		// With isUseHtmlTitle false, no chrome client is set.
		assertNull(shadowOf((WebView) plain.findViewById(R.id.webview)).getWebChromeClient());
	}

	private static Intent adIntent(AdPageResult ad) {
		return new Intent(RuntimeEnvironment.getApplication(), AdPageActivity.class).putExtra("AD_PAGE_RESULT", ad);
	}
}
