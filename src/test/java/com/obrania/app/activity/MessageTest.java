package com.obrania.app.activity;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.bean.MessageUserBean;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MessageTest extends AppTestCase {

	private static Intent open(String type) {
		return new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("type", type);
	}

	/** A reply to my feedback shows unread, opens its thread, and reads as seen on the next refresh. */
	@Test
	public void userMessageOpensThreadAndTurnsRead() throws Exception {
		signIn();
		MessageActivity messages = launch(MessageActivity.class, open("user"));
		assertSame(messages.messageUserFragment, messages.getSupportFragmentManager().findFragmentById(R.id.content));
		final ListView list = (ListView) messages.messageUserFragment.getView().findViewById(R.id.xlv_message);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1 + 1 + 1;
			}
		});
		TextView item = (TextView) row(list).findViewById(R.id.tv_message);
		assertEquals("小编回复了您：收到，下个节日就安排！", item.getText().toString());
		final int unread = item.getCurrentTextColor();
		assertEquals(messages.getResources().getColor(R.color.text_gray_light), unread);

		list.performItemClick(null, 1, 0);
		AdviceDetailActivity detail = follow(messages, AdviceDetailActivity.class);
		assertEquals("1", ((MessageUserBean) detail.getIntent().getSerializableExtra("MessageUserBean")).getSid());
		final ListView thread = (ListView) detail.findViewById(R.id.xlv_advice);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((HeaderViewListAdapter) thread.getAdapter()).getWrappedAdapter().getCount() == 2;
			}
		});
		View head = ((HeaderViewListAdapter) thread.getAdapter()).getWrappedAdapter().getView(0, null, thread);
		assertEquals("测试玩家", ((TextView) head.findViewById(R.id.tv_user_name)).getText().toString());
		assertEquals("希望多出一些节日礼包emoji_001", ((TextView) head.findViewById(R.id.tv_advice_content)).getText().toString());

		messages.messageUserFragment.onRefresh();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) row(list).findViewById(R.id.tv_message)).getCurrentTextColor() != unread;
			}
		});
		assertEquals(messages.getResources().getColor(R.color.text_gray_light_more),
				((TextView) row(list).findViewById(R.id.tv_message)).getCurrentTextColor());
	}

	/** System messages: a link (kid "0") opens the web page, a pack opens its detail after /lika/getKaInfo. */
	@Test
	public void systemMessageOpensLinkOrPack() throws Exception {
		signIn();
		MessageActivity messages = launch(MessageActivity.class, open("system"));
		assertSame(messages.messageSystemFragment, messages.getSupportFragmentManager().findFragmentById(R.id.content));
		final ListView list = (ListView) messages.messageSystemFragment.getView().findViewById(R.id.lv_message);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		assertEquals("欢迎给我们提意见", ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.tv_message_info)).getText().toString());

		list.performItemClick(null, 0, 0);
		Intent web = nextStarted(messages);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.feedback.example/share/opintion", web.getStringExtra("url"));
		assertTrue(web.getBooleanExtra("isUseHtmlTitle", false));

		list.performItemClick(null, 1, 1);
		CardDetailActivity card = follow(messages, CardDetailActivity.class);
		assertEquals("2004", card.getIntent().getStringExtra("aid"));
		assertEquals("新手礼包", ((TextView) card.findViewById(R.id.tv_card_name)).getText().toString());
		assertEquals("方块大冒险", ((TextView) card.findViewById(R.id.tv_card_game_area)).getText().toString());

		click(messages, R.id.bt_message_user);
		messages.getSupportFragmentManager().executePendingTransactions();
		assertSame(messages.messageUserFragment, messages.getSupportFragmentManager().findFragmentById(R.id.content));
	}

	/** The first message row as the fragment's adapter builds it (the list has a header). */
	private static View row(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
	}
}
