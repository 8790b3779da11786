/*
 * Checks the home gift tab, which is MainActivity's first screen, against the replies of
 * StubServer's /init endpoint. part waits until one of the XListView's adapter items contains the
 * wanted view and returns that view, because the home is built only once /init has answered.
 * banner takes pages from the banner pager's adapter. initReply queues StubServer's next /init
 * reply and then triggers the fragment's refresh. The tests cover banners, tops and news, what
 * each banner type opens, the game banner with a signed-in or stale user, and refreshes whose
 * reply fails to parse or holds no banners.
 */
package com.obrania.app.fragment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrania.app.App;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.activity.AdPageActivity;
import com.obrania.app.activity.CardDetailActivity;
import com.obrania.app.activity.GameDetailActivity;
import com.obrania.app.activity.MainActivity;
import com.obrania.app.activity.WebViewActivity;
import com.obrania.app.bean.AdPageResult;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.server.StubServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeGiftTest extends AppTestCase {

	/** The gift tab (MainActivity's first) once /init has answered: the XListView's part holding {@code id}. */
	private static View part(MainActivity main, int id) throws Exception {
		final ListView list = (ListView) main.findViewById(R.id.xlv_home);
		// A one-element array lets the lambda hand the view out. Each poll rebuilds the items and
		// keeps the last match.
		final View[] found = new View[1];
		waitFor(() -> {
			ListAdapter adapter = list.getAdapter();
			// The adapter can still be null before the list is set up, so the check repeats on
			// each pass.
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, list);
				if (v != null && v.findViewById(id) != null) {
					found[0] = v.findViewById(id);
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The banner of the given index, as the pager's adapter hands it out. */
	private static View banner(ViewPager pager, int index) {
		// Asks the pager adapter for position 700 plus the index. The tests below rely on that
		// position giving banner number index.
		return (View) pager.getAdapter().instantiateItem(pager, 700 + index);
	}

	/** The gift tab refreshes (pull to refresh) and the server's reply to its /init request is this body. */
	private static void initReply(MainActivity main, String body) throws Exception {
		// Queued before the refresh, so the refresh's /init request receives this body.
		StubServer.failNext("/init", body);
		((HomeGiftFragment) main.getSupportFragmentManager().findFragmentById(R.id.content)).onRefresh();
		// settle lets the refresh's request and its UI updates finish before the caller inspects
		// the home.
		settle();
	}

	/** Banners, tops and news from /init; a news pack and a top pack open CardDetailActivity. */
	@Test
	public void homeShowsBannersTopsNewsAndOpensPacks() throws Exception {
		MainActivity main = launch(MainActivity.class);
		LinearLayout news = (LinearLayout) part(main, R.id.ll_news);
		// getRootView reaches the whole screen, where the dots row and the caption live.
		View imgs = part(main, R.id.avp_home_img).getRootView();
		// Seven dots, one for each banner. The caption shows the first banner's title.
		assertEquals(7, ((LinearLayout) imgs.findViewById(R.id.ll_home_dots)).getChildCount());
		assertEquals("星辰传说新手礼包", text(imgs, R.id.tv_home_img));

		AdapterView<?> tops = (AdapterView<?>) part(main, R.id.hlv_tops);
		assertEquals(5, tops.getAdapter().getCount());
		View top = tops.getAdapter().getView(0, null, tops);
		assertEquals("变速助手", text(top, R.id.tv_name));
		assertEquals("豪华礼包", text(top, R.id.tv_category));
		// The top shows the remaining count as left/total in one field. The news row below splits
		// the same numbers into two fields.
		assertEquals("剩余：4/135", text(top, R.id.tv_left));

		assertEquals(10, news.getChildCount());
		View first = news.getChildAt(0);
		assertEquals("变速助手  豪华礼包", text(first, R.id.tv_gift_title));
		assertEquals("4", text(first, R.id.tv_gift_leave_num));
		assertEquals("/135", text(first, R.id.tv_gift_leave_all));
		assertEquals("金币x2000，体力药水x10 限每个账号领取一次", text(first, R.id.tv_gift_info));

		news.getChildAt(1).performClick();
		Intent pack = started(main, CardDetailActivity.class);
		assertEquals("2012", pack.getStringExtra("aid"));
		assertEquals("变速助手", ((KaInfoResult) pack.getSerializableExtra("KaInfoResult")).getGamename());
		// Relaunches the card screen with the captured intent, to check that it shows the pack it
		// was given.
		CardDetailActivity card = launch(CardDetailActivity.class, pack);
		assertEquals("新手礼包", text(card, R.id.tv_card_name));

		// Position 2 is the third top, whose pack id is 2011.
		tops.performItemClick(tops.getAdapter().getView(2, null, tops), 2, 2);
		pack = started(main, CardDetailActivity.class);
		assertEquals("2011", pack.getStringExtra("aid"));
		assertEquals("豪华礼包", ((KaInfoResult) pack.getSerializableExtra("KaInfoResult")).getTitle());
	}

	/** Header types 1–7 do what MyImgOnClickListener says. */
	@Test
	public void eachBannerTypeOpensWhatItNames() throws Exception {
		MainActivity main = launch(MainActivity.class);
		ViewPager pager = (ViewPager) part(main, R.id.avp_home_img);

		banner(pager, 0).performClick();
		Intent pack = started(main, CardDetailActivity.class);
		assertEquals("2001", pack.getStringExtra("aid"));
		assertEquals("新手礼包", ((KaInfoResult) pack.getSerializableExtra("KaInfoResult")).getTitle());

		banner(pager, 1).performClick();
		// settle lets any deferred start happen, so the null check below is meaningful.
		settle();
		assertNull(shadowOf(main).getNextStartedActivity());

		String[] urls = { "http://api.feedback.example/share/opintion", "http://static.gamebox.example/page/event" };
		for (int i = 0; i < 2; i++) {
			banner(pager, 2 + i).performClick();
			Intent web = started(main, WebViewActivity.class);
			assertEquals(urls[i], web.getStringExtra("url"));
			assertTrue(web.getBooleanExtra("isUseHtmlTitle", false));
		}

		banner(pager, 4).performClick();
		Intent game = started(main, GameDetailActivity.class);
		assertEquals("飞龙战记", ((GameInfoResult) game.getSerializableExtra("GameInfoResult")).getName());

		banner(pager, 5).performClick();
		AdPageResult ad = (AdPageResult) started(main, AdPageActivity.class).getSerializableExtra("AD_PAGE_RESULT");
		assertEquals("夏日活动", ad.getTitle());
		assertEquals("http://static.download.example/file/com.starlegend.game.apk", ad.getAd_url());

		banner(pager, 6).performClick();
		// The last banner type leaves the app: a plain VIEW intent on the download address.
		Intent download = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://static.download.example/file/com.speedracer.turbo.apk", download.getDataString());
	}

	/** The game banner sends the login: a followed game comes back followed; a stale token is refused with its msg. */
	@Test
	public void gameBannerSendsLoginAndShowsRefusal() throws Exception {
		signIn();
		MainActivity main = launch(MainActivity.class);
		ViewPager pager = (ViewPager) part(main, R.id.avp_home_img);
		banner(pager, 4).performClick();
		Intent game = started(main, GameDetailActivity.class);
		// A focus of 1 shows the server read the login and returned the game as followed.
		assertEquals(1, ((GameInfoResult) game.getSerializableExtra("GameInfoResult")).getFocus());

		App.mUserInfo.setToken("stale");
		banner(pager, 4).performClick();
		// The refusal arrives asynchronously, so the toast is awaited before checking that nothing
		// was started.
		waitFor(() -> "登录已失效，请重新登录".equals(lastToast()));
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/** A refresh reply that doesn't parse (a proxy's page) keeps the home, its banners still turn; a home without banners shows none and does not fail. */
	@Test
	public void unparsableOrBannerlessRefreshKeepsHome() throws Exception {
		MainActivity main = launch(MainActivity.class);
		ViewPager pager = (ViewPager) part(main, R.id.avp_home_img);
		// An HTML gateway page fails to parse, and the home keeps the banners it already had.
		initReply(main, "<html><body>502 Bad Gateway</body></html>");
		// Turning the pager one page shows that the banners still work: the caption follows the
		// new page.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals("欢迎来到礼包中心", text(pager.getRootView(), R.id.tv_home_img));

		// A valid reply with empty lists leaves no dots and an empty caption.
		initReply(main, "{\"ret\":0,\"msg\":\"\",\"imgInfo\":[],\"news\":[],\"tops\":[]}");
		View imgs = part(main, R.id.avp_home_img).getRootView();
		assertEquals(0, ((LinearLayout) imgs.findViewById(R.id.ll_home_dots)).getChildCount());
		assertEquals("", text(imgs, R.id.tv_home_img));
	}
}
