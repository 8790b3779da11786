/*
 * Tests gift packs and the card box against StubServer's seed data. openPack fetches a pack's
 * getKaInfo reply and launches CardDetailActivity with it, marked as not opened from a game area.
 * The first test claims a code, which lowers the remaining count from 4 to 3 and shows the code.
 * It then copies the code, sees a second claim refused, and pages the card box: the first page has
 * 10 rows, a failed page is asked again, and the next page adds 1. The second test covers login
 * being required, the last code, an empty pack, the game-area link and a pack the server lacks.
 */
package com.obrania.app.activity;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.FrameLayout;

import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.server.StubServer;
import com.obrania.app.bean.CardBoxBean;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.view.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CardDetailTest extends AppTestCase {

	/** Opens a pack as SearchResultActivity does: its getKaInfo reply, not from the game area. */
	private static CardDetailActivity openPack(String aid) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class);
		// post waits for the parsed reply, so the screen starts with the pack's data already
		// present.
		intent.putExtra("KaInfoResult", post(KaInfoResult.class, "http://m20.a.cardhub.example/lika/getKaInfo", "aid", aid));
		intent.putExtra("IsFromGame", false);
		intent.putExtra("aid", aid);
		return launch(CardDetailActivity.class, intent);
	}

	/** Claim a code, copy it, claim again (refused), then find it on the first page of the card box, paging on (a failed page is asked again). */
	@Test
	public void claimCopyAndSeeInCardBox() throws Exception {
		signIn();
		final CardDetailActivity card = openPack("2001");
		assertEquals("新手礼包", text(card, R.id.tv_card_name));
		assertEquals("4", text(card, R.id.tv_card_leave_num));
		assertEquals("/14", text(card, R.id.tv_card_leave_all));
		click(card, R.id.bt_lingka);
		final FrameLayout box = (FrameLayout) card.findViewById(R.id.fl_lingka);
		// The code view is added to fl_lingka only after the claim reply arrives.
		waitFor(() -> box.findViewById(R.id.tv_gift_content) != null);
		assertEquals("OB2001K001", text(card, R.id.tv_gift_content));
		assertEquals("3", text(card, R.id.tv_card_leave_num));
		click(card, R.id.tv_copy_timeout);
		ClipboardManager clip = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("OB2001K001", clip.getText().toString());
		assertEquals("亲，卡号已经成功复制", lastToast());

		// 领到后按钮让位给卡号，再领要重开礼包
		CardDetailActivity again = openPack("2001");
		assertEquals("3", text(again, R.id.tv_card_leave_num));
		click(again, R.id.bt_lingka);
		waitFor(() -> "您已经领取过该礼包".equals(lastToast()));

		final CardBoxActivity cards = launch(CardBoxActivity.class);
		final XListView list = (XListView) cards.findViewById(R.id.xlv_card_box);
		// getCount includes header and footer views, so they are subtracted to count data rows.
		final int extra = list.getHeaderViewsCount() + list.getFooterViewsCount();
		waitFor(() -> list.getCount() - extra == 10);
		assertEquals("OB2001K001", code(list, 0));
		// The next getCardList request fails, so this onLoadMore shows the network toast and adds
		// no rows.
		StubServer.failNext("/lika/getCardList", "");
		cards.onLoadMore();
		waitFor(() -> "网络连接失败，请检查网络".equals(lastToast()));
		// The retry asks for the same page again, which adds one row, giving 11.
		cards.onLoadMore();
		waitFor(() -> list.getCount() - extra == 11);
		assertEquals("OB2004T001", code(list, 10));
		cards.onLoadMore();
		// A third load finds no more rows, and the count stays at 11.
		waitFor(() -> "没有更多数据".equals(lastToast()));
		assertEquals(11, list.getCount() - extra);
	}

	private static String code(XListView list, int row) {
		// Data positions are offset by the header count.
		return ((CardBoxBean) list.getItemAtPosition(row + list.getHeaderViewsCount())).getCode();
	}

	/** Login is needed; the last code goes and then none is left; a pack the server lacks closes the screen. */
	@Test
	public void claimRulesAndGameAreaLink() throws Exception {
		// No sign-in yet, so the claim must be refused and the login screen started.
		CardDetailActivity card = openPack("2003");
		click(card, R.id.bt_lingka);
		assertEquals("请先登录后领取礼包", lastToast());
		started(card, LoginUserActivity.class);

		signIn();
		// The same activity is used after sign-in, so the user is read at click time.
		click(card, R.id.bt_lingka);
		waitFor(() -> "0".equals(text(card, R.id.tv_card_leave_num)));
		assertEquals("OB2003K001", text(card, R.id.tv_gift_content));
		CardDetailActivity none = openPack("2003");
		assertEquals("0", text(none, R.id.tv_card_leave_num));
		click(none, R.id.bt_lingka);
		waitFor(() -> "礼包已领完".equals(lastToast()));

		// 不是从游戏专区进来的，游戏名通往游戏专区
		click(none, R.id.tv_card_game_area);
		GameDetailActivity game = follow(none, GameDetailActivity.class);
		assertEquals("星辰传说", text(game, R.id.tv_title));

		// Pack 9999 has no entry on the server, so the screen shows a toast and finishes.
		CardDetailActivity missing = openPack("9999");
		assertEquals("礼包不存在", lastToast());
		assertTrue(missing.isFinishing());
	}
}
