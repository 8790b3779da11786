/*
 * Drives the game tab of MainActivity end to end under Robolectric. Packages are installed through
 * AppTestCase's install helper, and a user is signed in through signIn. Each test starts at
 * SplashActivity with the first-run guide marked as done, waits until the splash has stored
 * app_list_time, then switches to the game tab and waits for the list to fill. Row 0 of the list
 * is not a game, so names, row positions and counts all start at 1. The tests then check which
 * rows show the start and gift buttons, the intents that taps produce, push red dots, push tags,
 * and the server's refusal of a stale token.
 */
package com.obrania.app.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.obrania.app.App;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.activity.CardDetailActivity;
import com.obrania.app.activity.GameDetailActivity;
import com.obrania.app.activity.MainActivity;
import com.obrania.app.activity.SplashActivity;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.app.bean.PhoneGameBean;
import com.obrania.app.db.AppDB;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeGameTest extends AppTestCase {

	/** Past the guide, through the splash screen (which records the installed apps) to the game tab's list. */
	private static ListView gameTab(final MainActivity main) throws Exception {
		// app_list_time becomes nonzero only once the splash has recorded the installed apps. The
		// list is built from that record, so clicking the tab earlier could show an empty list.
		waitFor(() -> PreferenceManager.getDefaultSharedPreferences(main).getLong("app_list_time", 0) != 0);
		click(main, R.id.ll_menu_game);
		// A count above 1 means at least one game sits below the leading item.
		waitFor(() -> main.findViewById(R.id.lv_game) != null
				&& ((ListView) main.findViewById(R.id.lv_game)).getAdapter().getCount() > 1);
		return (ListView) main.findViewById(R.id.lv_game);
	}

	/**
	 * Setting isFirst to false skips the guide, so follow can go from the splash straight to
	 * MainActivity.
	 */
	private static MainActivity start() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("isFirst", false).commit();
		return follow(launch(SplashActivity.class), MainActivity.class);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// Starts at 1 to skip the adapter's first item, which is not a PhoneGameBean.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			names.add(((PhoneGameBean) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	private static View gameRow(ListView list, int position) {
		// A null convert view asks the adapter for a new row, so the row reflects the adapter's
		// current data and not a recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	private static int visibility(ListView list, int position, int id) {
		return gameRow(list, position).findViewById(id).getVisibility();
	}

	/** An installed seed game is listed, starts its own app, and opens GameDetailActivity when a signed-in player taps it. */
	@Test
	public void installedGameListedStartableAndOpensDetail() throws Exception {
		install("com.starlegend.game", "星辰传说");
		// Registers a launcher activity with a MAIN/LAUNCHER filter for the package, so a launch
		// intent for it can be resolved.
		ComponentName launcher = new ComponentName("com.starlegend.game", "com.starlegend.game.Main");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);

		MainActivity main = start();
		ListView list = gameTab(main);
		assertEquals(Arrays.asList("星辰传说"), names(list));
		View row = gameRow(list, 1);
		assertEquals("角色扮演", text(row, R.id.tv_game_type));
		// For an installed game, the size field carries the installed version instead of a size.
		assertEquals("版本:1.0", text(row, R.id.tv_game_size));
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_game_start).getVisibility());

		row.findViewById(R.id.tv_game_start).performClick();
		assertEquals(launcher, nextStarted(main).getComponent());

		signIn();
		// The user is signed in before the item click, because the detail screen is checked for a
		// signed-in player.
		list.performItemClick(row, 1, 1);
		GameInfoResult game = (GameInfoResult) started(main, GameDetailActivity.class).getSerializableExtra("GameInfoResult");
		assertEquals("100000101", game.getId());
	}

	/** A pushed message's red dot shows at once on the game tab, leads to its pack and goes; then the gift button opens the game. */
	@Test
	public void pushedRedDotLeadsToPackThenGiftOpensGame() throws Exception {
		install("com.starlegend.game", "星辰传说");
		install("com.blockventure.mobile", "方块大冒险");
		MainActivity main = start();
		final ListView list = gameTab(main);
		// names is one behind list positions, so the index is shifted by one to give the row
		// position.
		final int block = names(list).indexOf("方块大冒险") + 1;
		// getChildAt reads the row that is laid out on screen, so the wait below sees the dot
		// appear in that same view.
		assertEquals(View.GONE, list.getChildAt(block).findViewById(R.id.view_red_dot).getVisibility());
		// The message names game 100000102 and pack 2005, and the dot is expected on the visible
		// row without any other action.
		main.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
				.putExtra(PushMessageReceiver.EXTRA_MESSAGE, "{\"gid\":\"100000102\",\"kid\":\"2005\"}"));
		waitFor(() -> list.getChildAt(block).findViewById(R.id.view_red_dot).getVisibility() == View.VISIBLE);
		// With exactly two game rows, at positions 1 and 2, 3 - block is the other row: block 2
		// gives 1, and block 1 gives 2.
		assertEquals(View.GONE, list.getChildAt(3 - block).findViewById(R.id.view_red_dot).getVisibility());

		// The first tap, with a dot pending, opens that pack and clears the dot both in AppDB and
		// in a newly built row.
		gameRow(list, block).findViewById(R.id.fl_game_gift).performClick();
		Intent pack = started(main, CardDetailActivity.class);
		assertEquals("2005", pack.getStringExtra("aid"));
		assertEquals("豪华礼包", ((KaInfoResult) pack.getSerializableExtra("KaInfoResult")).getTitle());
		assertNull(new AppDB(main).isShowRedDots("100000102"));
		assertEquals(View.GONE, visibility(list, block, R.id.view_red_dot));

		// The second tap, with no dot left, opens the game's detail instead.
		gameRow(list, block).findViewById(R.id.fl_game_gift).performClick();
		GameInfoResult game = (GameInfoResult) started(main, GameDetailActivity.class).getSerializableExtra("GameInfoResult");
		assertEquals("方块大冒险", game.getName());
	}

	/** On the run after a game is uninstalled, listTags fills the tag table and the list deletes that game's tag alone. */
	@Test
	public void uninstalledGameTagDeletedNextRun() throws Exception {
		install("com.starlegend.game", "星辰传说");
		install("com.blockventure.mobile", "方块大冒险");
		final MainActivity first = start();
		gameTab(first);
		// The first run registers each listed game's id as a push tag.
		assertTrue(PushManager.getTags().containsAll(Arrays.asList("100000101", "100000102")));

		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.starlegend.game");
		// Snapshot of the stored app list, so the wait below can tell when the second splash has
		// rewritten it after the uninstall.
		final String apps = PreferenceManager.getDefaultSharedPreferences(first).getString("app_list", "");
		MainActivity next = start();
		waitFor(() -> !apps.equals(PreferenceManager.getDefaultSharedPreferences(first).getString("app_list", "")));
		assertEquals(Arrays.asList("方块大冒险"), names(gameTab(next)));
		// The removed game's tag stays in the local tag table while the push service drops it. The
		// remaining game keeps its push tag.
		assertTrue(new AppDB(next).getTags().contains("100000101"));
		assertFalse(PushManager.getTags().contains("100000101"));
		assertTrue(PushManager.getTags().contains("100000102"));
	}

	/** Web games, then 360 games but no 模拟辅助 tool, then the user's followed ones; only installed ones start and show a version, also in a recycled row. */
	@Test
	public void listJoinsPhoneAnd360AndFollowedGames() throws Exception {
		install("com.starlegend.game", "星辰传说");
		install("com.speedracer.turbo", "极速赛车");
		install("com.speedhelper.tool", "变速助手");
		signIn();
		ListView list = gameTab(start());
		// The order is web games, then 360 games, then followed ones. 变速助手 is installed but not
		// listed, because it is a 模拟辅助 tool.
		assertEquals(Arrays.asList("星辰传说", "极速赛车", "飞龙战记"), names(list));
		// Row 2, an installed game, can start but hides its gift button. Row 3 is followed but not
		// installed, so it shows only the gift button.
		assertEquals(View.VISIBLE, visibility(list, 2, R.id.tv_game_start));
		assertEquals(View.INVISIBLE, visibility(list, 2, R.id.fl_game_gift));
		assertEquals(View.INVISIBLE, visibility(list, 3, R.id.tv_game_start));
		assertEquals(View.VISIBLE, visibility(list, 3, R.id.fl_game_gift));
		// Row 1 is passed as the convert view for row 3, which checks that a recycled row from an
		// installed game loses its version text.
		assertEquals("", text(list.getAdapter().getView(3, gameRow(list, 1), list), R.id.tv_game_size));
	}

	/** A stale login: setList and getList show the server's msg, and the list stays empty. */
	@Test
	public void staleLoginShowsMsgAndEmptyList() throws Exception {
		install("com.starlegend.game", "星辰传说");
		signIn();
		// A token the stub server rejects, so every request with this login comes back refused.
		App.mUserInfo.setToken("stale");
		MainActivity main = start();
		// One toast for each refused request: the first during start-up, the second after opening
		// the game tab.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("登录已失效，请重新登录", lastToast());
		click(main, R.id.ll_menu_game);
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("登录已失效，请重新登录", lastToast());
		// Only the leading non-game item remains, and the empty view is shown.
		assertEquals(1, ((ListView) main.findViewById(R.id.lv_game)).getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_list_empty).getVisibility());
	}
}
