/*
 * Checks the search tab of MainActivity: the rank list of packs, the row of hot game names, the
 * hot images, and the entries to SearchActivity. searchTab opens the tab through AppTestCase and
 * waits until the hot block is visible and the rank list has rows, because both come from server
 * replies. The second test also switches to another tab and back, to check that the lists are
 * shown again once, neither lost nor doubled.
 */
package com.obrania.app.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.activity.CardDetailActivity;
import com.obrania.app.activity.GameDetailActivity;
import com.obrania.app.activity.MainActivity;
import com.obrania.app.activity.SearchActivity;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.KaInfoResult;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeSearchTest extends AppTestCase {

	/** MainActivity on its search tab, once the rank and hot lists have arrived. */
	private static MainActivity searchTab() throws Exception {
		final MainActivity main = openTab(R.id.ll_menu_search);
		// The null check comes first, because the tab's views exist only once its fragment has
		// inflated.
		waitFor(() -> main.findViewById(R.id.ll_search_hot) != null
				&& main.findViewById(R.id.ll_search_hot).getVisibility() == View.VISIBLE
				&& ((LinearLayout) main.findViewById(R.id.ll_search_rank)).getChildCount() > 0);
		return main;
	}

	/** Rank and hot lists; a hot game opens GameDetailActivity, a ranked pack CardDetailActivity; search bar and voice open SearchActivity. */
	@Test
	public void rankAndHotListsOpenGamesPacksAndSearch() throws Exception {
		MainActivity main = searchTab();
		LinearLayout rank = (LinearLayout) main.findViewById(R.id.ll_search_rank);
		assertEquals(6, rank.getChildCount());
		// Rank numbers carry a leading space before the digit and a trailing dot.
		assertEquals(" 1.", text(rank.getChildAt(0), R.id.tv_search_no));
		assertEquals("星辰传说  新手礼包", text(rank.getChildAt(0), R.id.tv_search_name));
		// The first ranked pack's count, shown as remaining/total.
		assertEquals("剩余：4/14", text(rank.getChildAt(0), R.id.tv_search_num));
		String[] hot = { "星辰传说", "方块大冒险", "飞龙战记", "极速赛车", "变速助手" };
		int[] hotIds = { R.id.tv_hot_01, R.id.tv_hot_02, R.id.tv_hot_03, R.id.tv_hot_04, R.id.tv_hot_05 };
		for (int i = 0; i < hot.length; i++) {
			assertEquals(hot[i], text(main, hotIds[i]));
		}
		// The third hot image shows the same game as the third hot name.
		assertEquals("飞龙战记", text(main, R.id.tv_hot_img_03));

		click(main, R.id.tv_hot_02);
		assertEquals("方块大冒险", ((GameInfoResult) started(main, GameDetailActivity.class)
				.getSerializableExtra("GameInfoResult")).getName());
		click(main, R.id.ll_hot_img_03);
		assertEquals("飞龙战记", ((GameInfoResult) started(main, GameDetailActivity.class)
				.getSerializableExtra("GameInfoResult")).getName());

		rank.getChildAt(1).performClick();
		Intent pack = started(main, CardDetailActivity.class);
		assertEquals("2004", pack.getStringExtra("aid"));
		assertEquals("方块大冒险", ((KaInfoResult) pack.getSerializableExtra("KaInfoResult")).getGamename());

		click(main, R.id.fl_search_title_bar);
		// The search bar opens search without voice, while the microphone icon sets OPENYUYIN to
		// true.
		assertFalse(started(main, SearchActivity.class).getBooleanExtra("OPENYUYIN", false));
		click(main, R.id.iv_yu_yin);
		assertTrue(started(main, SearchActivity.class).getBooleanExtra("OPENYUYIN", false));
	}

	/** Hot slots the reply doesn't fill do nothing; back on the tab the lists are shown again, once. */
	@Test
	public void emptyHotSlotInertAndListsKeptAcrossTabs() throws Exception {
		final MainActivity main = searchTab();
		// The reply has five hot games, so the sixth slot has empty text and clicking it starts
		// nothing.
		assertEquals("", text(main, R.id.tv_hot_06));
		click(main, R.id.tv_hot_06);
		settle();
		assertNull(shadowOf(main).getNextStartedActivity());

		// Leaving for the gift tab and coming back rebuilds the search views. Six rank rows, not
		// twelve, show the lists are filled once.
		click(main, R.id.ll_menu_gift);
		settle();
		click(main, R.id.ll_menu_search);
		waitFor(() -> main.findViewById(R.id.ll_search_rank) != null);
		assertEquals(6, ((LinearLayout) main.findViewById(R.id.ll_search_rank)).getChildCount());
		assertEquals("变速助手", text(main, R.id.tv_hot_05));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_search_hot).getVisibility());
	}
}
