/*
 * Tests the message screen's two fragments, chosen by the type extra: user messages about replies
 * to one's feedback, and system messages that link to a page or a pack. Each test opens the screen
 * in one mode, follows a message to the screen it starts and checks what that screen loaded.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.bean.MessageUserBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MessageTest extends AppTestCase {

	/**
	 * Builds the intent that opens MessageActivity on the fragment named by type, user or system.
	 */
	private static Intent open(String type) {
		return new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("type", type);
	}

	/** A reply to my feedback shows unread, opens its thread, and reads as seen on the next refresh. */
	@Test
	public void userMessageOpensThreadAndTurnsRead() throws Exception {
		signIn();
		MessageActivity messages = launch(MessageActivity.class, open("user"));
		// The type extra picks which fragment fills R.id.content.
		assertSame(messages.messageUserFragment, messages.getSupportFragmentManager().findFragmentById(R.id.content));
		final ListView list = (ListView) messages.messageUserFragment.getView().findViewById(R.id.xlv_message);
		waitFor(() -> list.getAdapter().getCount() == 3); // header, one message, footer
		TextView item = (TextView) row(list, 0).findViewById(R.id.tv_message);
		assertEquals("小编回复了您：收到，下个节日就安排！", item.getText().toString());
		// Unread messages use text_gray_light; the color is kept so the wait below can detect the
		// change.
		final int unread = item.getCurrentTextColor();
		assertEquals(messages.getResources().getColor(R.color.text_gray_light), unread);

		// Click positions count the header, so position 1 is the single message.
		list.performItemClick(null, 1, 0);
		AdviceDetailActivity detail = follow(messages, AdviceDetailActivity.class);
		// The thread opened is post 1, the one the editor replied to.
		assertEquals("1", ((MessageUserBean) detail.getIntent().getSerializableExtra("MessageUserBean")).getSid());
		final ListView thread = (ListView) detail.findViewById(R.id.xlv_advice);
		// Two rows: the post plus the editor's floor.
		waitFor(() -> rows(thread) == 2);
		assertEquals("测试玩家", text(row(thread, 0), R.id.tv_user_name));
		assertEquals("希望多出一些节日礼包emoji_001", text(row(thread, 0), R.id.tv_advice_content));

		// Opening the thread marks the message read, which the next refresh shows as
		// text_gray_light_more.
		messages.messageUserFragment.onRefresh();
		waitFor(() -> ((TextView) row(list, 0).findViewById(R.id.tv_message)).getCurrentTextColor() != unread);
		assertEquals(messages.getResources().getColor(R.color.text_gray_light_more),
				((TextView) row(list, 0).findViewById(R.id.tv_message)).getCurrentTextColor());
	}

	/** System messages: a link (kid "0") opens the web page, a pack opens its detail after /lika/getKaInfo. */
	@Test
	public void systemMessageOpensLinkOrPack() throws Exception {
		signIn();
		MessageActivity messages = launch(MessageActivity.class, open("system"));
		assertSame(messages.messageSystemFragment, messages.getSupportFragmentManager().findFragmentById(R.id.content));
		final ListView list = (ListView) messages.messageSystemFragment.getView().findViewById(R.id.lv_message);
		// The adapter may still be null when polling starts, so it is checked before counting.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("欢迎给我们提意见", text(list.getAdapter().getView(0, null, list), R.id.tv_message_info));

		// Position 0 is the link message; it opens the web screen using the page's own title.
		list.performItemClick(null, 0, 0);
		Intent web = started(messages, WebViewActivity.class);
		assertEquals("http://api.feedback.example/share/opintion", web.getStringExtra("url"));
		assertTrue(web.getBooleanExtra("isUseHtmlTitle", false));

		// Position 1 is a pack, aid 2004, which opens with its name and game filled in.
		list.performItemClick(null, 1, 1);
		CardDetailActivity card = follow(messages, CardDetailActivity.class);
		assertEquals("2004", card.getIntent().getStringExtra("aid"));
		assertEquals("新手礼包", text(card, R.id.tv_card_name));
		assertEquals("方块大冒险", text(card, R.id.tv_card_game_area));

		click(messages, R.id.bt_message_user);
		// Fragment commits run asynchronously, so pending transactions are executed before
		// R.id.content is read.
		messages.getSupportFragmentManager().executePendingTransactions();
		assertSame(messages.messageUserFragment, messages.getSupportFragmentManager().findFragmentById(R.id.content));
	}
}
