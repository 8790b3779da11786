/*
 * Checks the game detail screen: its gift, intro and guide tabs, following a game, opening a pack,
 * and playing guide videos that then appear in the play history. Each game is opened the way the
 * search result screen does it, by fetching its /html/gameInfo reply and passing it in the intent,
 * so what the screen shows comes from that reply. Video rows need a package named
 * com.adobe.flashplayer, and the tests install or remove it to reach either the play path or the
 * download path.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.widget.Gallery;
import android.widget.ListView;
import android.view.View;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.VideoBean;
import com.obrania.app.fragment.GiftFragment;
import com.obrania.app.fragment.GongLueFragment;
import com.obrania.app.fragment.JianJieFragment;
import com.obrania.util.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameDetailTest extends AppTestCase {

	/** Opens a game as SearchResultActivity's game row does: its /html/gameInfo reply. */
	private static GameDetailActivity openGame(String gid) throws Exception {
		// The request carries the device id and the current user's type, uid and token, so a game
		// reopened after following comes back already followed.
		GameInfoResult info = post(GameInfoResult.class, "https://m20.a.cardhub.example/html/gameInfo",
				"appid", AppUtil.getDeviceId(RuntimeEnvironment.getApplication()), "gid", gid, "phoneType", "android",
				"usertype", App.mUserInfo.getUsertype(), "uid", App.mUserInfo.getUid(), "token", App.mUserInfo.getToken());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class);
		intent.putExtra("GameInfoResult", info);
		return launch(GameDetailActivity.class, intent);
	}

	/**
	 * Settles before reading, so the fragment in R.id.content reflects the latest tab click.
	 */
	private static Object shown(GameDetailActivity game) throws Exception {
		settle();
		return game.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	private static void clickRow(ListView list, int position) {
		// performItemClick takes a view, so a row view is built from the adapter; the position is
		// also passed as the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Gift tab (follow, unfollow, a pack), intro tab, guide tab (videos played, then listed in the history). */
	@Test
	public void tabsFollowPackAndVideos() throws Exception {
		signIn();
		final GameDetailActivity game = openGame("100000101");
		assertEquals("星辰传说", text(game, R.id.tv_title));
		assertTrue(shown(game) instanceof GiftFragment);
		assertEquals("3", text(game, R.id.tv_game_gift_category_num));
		assertEquals("60", text(game, R.id.tv_game_gift_ling_num));
		final TextView focus = (TextView) game.findViewById(R.id.tv_focus_game);
		assertEquals("+ 关注游戏", focus.getText().toString());
		focus.performClick();
		waitFor(() -> "√ 已关注".equals(focus.getText().toString()));
		assertEquals("关注成功", lastToast());
		// Reopening fetches gameInfo again, which shows the follow was stored on the server and
		// not only in the label.
		assertEquals("√ 已关注", text(openGame("100000101"), R.id.tv_focus_game));
		focus.performClick();
		waitFor(() -> "+ 关注游戏".equals(focus.getText().toString()));
		assertEquals("已取消关注", lastToast());

		ListView packs = (ListView) game.findViewById(R.id.lv_game_gift);
		// There is one position more than the three packs; position 1 is the first pack, aid 2001.
		assertEquals(1 + 3, packs.getAdapter().getCount());
		clickRow(packs, 1);
		Intent pack = nextStarted(game);
		assertTrue(pack.getBooleanExtra("IsFromGame", false));
		assertEquals("2001", pack.getStringExtra("aid"));
		CardDetailActivity card = launch(CardDetailActivity.class, pack);
		assertEquals("新手礼包", text(card, R.id.tv_card_name));
		// A pack opened from a game has IsFromGame set, and tapping its game area then starts
		// nothing.
		click(card, R.id.tv_card_game_area);
		settle();
		assertNull(shadowOf(card).getNextStartedActivity());

		click(game, R.id.bt_jianjie);
		assertTrue(shown(game) instanceof JianJieFragment);
		assertEquals("在星辰大陆上组建你的冒险小队，挑战上古巨兽。", text(game, R.id.tv_game_intro));
		assertEquals("角色扮演", text(game, R.id.tv_game_category_content));
		assertEquals(2, ((Gallery) game.findViewById(R.id.gl_game_img)).getAdapter().getCount());

		install("com.adobe.flashplayer", "Flash Player");
		click(game, R.id.bt_gonglue);
		assertTrue(shown(game) instanceof GongLueFragment);
		ListView videos = (ListView) game.findViewById(R.id.lv_gonglue);
		Intent play = null;
		// i % 2 plays rows 0, 1, 0, so the URLs end in _1, _2, _1; the history therefore holds two
		// entries, with row 0's video first as the most recent.
		for (int i = 0; i < 3; i++) {
			clickRow(videos, i % 2);
			play = started(game, WebViewPlayerActivity.class);
			assertEquals("http://static.gamebox.example/video/100000101_" + (i % 2 + 1) + ".mp4", play.getStringExtra("url"));
		}
		// The player stays open with a url extra, but finishes at once with a toast when the extra
		// is missing.
		assertFalse(launch(WebViewPlayerActivity.class, play).isFinishing());
		play.removeExtra("url");
		assertTrue(launch(WebViewPlayerActivity.class, play).isFinishing());
		assertEquals("该视频暂时无法播放", lastToast());

		// 播放历史：最近的在前，不重复；没有播放器时去下载
		VideoCollectActivity collect = launch(VideoCollectActivity.class);
		ListView history = (ListView) collect.findViewById(R.id.lv_video_collect);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("星辰传说 新手攻略", ((VideoBean) history.getAdapter().getItem(0)).getTitle());
		assertEquals("星辰传说 高手进阶", ((VideoBean) history.getAdapter().getItem(1)).getTitle());
		// With the player package removed, a history row starts the download page instead of
		// playing.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.adobe.flashplayer");
		clickRow(history, 0);
		assertEquals("https://static.download.example/file/AdobeFlashPlayer.apk", nextStarted(collect).getDataString());
	}

	/** Following needs login; a stale token shows the server's refusal; no Flash player means a download instead. */
	@Test
	public void followNeedsLoginAndVideoNeedsPlayer() throws Exception {
		// Opened before signIn, so following is refused and the login screen is started.
		GameDetailActivity game = openGame("100000102");
		click(game, R.id.tv_focus_game);
		assertEquals("请先登录后关注游戏", lastToast());
		started(game, LoginUserActivity.class);

		signIn();
		// A token the server does not accept brings its refusal toast and leaves the label
		// unfollowed.
		App.mUserInfo.setToken("stale");
		click(game, R.id.tv_focus_game);
		waitFor(() -> "登录已失效，请重新登录".equals(lastToast()));
		assertEquals("+ 关注游戏", text(game, R.id.tv_focus_game));

		click(game, R.id.bt_gonglue);
		settle();
		// No Flash package is installed in this test, so the first video row opens the download
		// URL with ACTION_VIEW.
		clickRow((ListView) game.findViewById(R.id.lv_gonglue), 0);
		assertEquals("亲，请先安装AdobeFlashPlayer", lastToast());
		Intent download = nextStarted(game);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("https://static.gamebox.example/file/AdobeFlashPlayer.apk", download.getDataString());
		// Nothing was played, so the history shows its empty view.
		assertEquals(View.VISIBLE, launch(VideoCollectActivity.class).findViewById(R.id.rl_list_empty).getVisibility());
	}
}
