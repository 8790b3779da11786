/*
 * Drives the feedback list screen and the thread screen end to end against the stub server,
 * checking paging, emoji input, picture upload, likes, floor replies and length limits through
 * what the lists, views and toasts show. Posts and replies are seeded by sending requests through
 * NetUtil directly, so each test can build the amount of data it needs before opening a screen. In
 * both lists the first positions hold no post: the feedback list's posts start at row 2, and the
 * thread's post sits at row 0 with its floors after it. That is why every row count is written as
 * an offset plus a number.
 */
package com.obrania.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.bean.InfoBean;
import com.obrania.server.StubServer;
import com.obrania.util.HttpRequestData;
import com.obrania.util.NetUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class FeedbackTest extends AppTestCase {

	/** Paging by 10 through the footer, then a text with an emoji from the face picker appears on top. */
	@Test
	public void listPagesAndTextWithEmojiIsPosted() throws Exception {
		signIn();
		// Nine seeded posts plus the two the list already holds make eleven, one more than a first
		// page of ten, so exactly one row is left for the footer to fetch.
		for (int i = 1; i <= 9; i++) {
			HttpRequestData post = new HttpRequestData("http://api.feedback.example/feedback/addComment")
					.addParam("appid", "seed").addParam("usertype", "app").addParam("tid", "1").addParam("title", "反馈" + i);
			NetUtil.getReqStringData(RuntimeEnvironment.getApplication(), post.build(), post.getType());
		}
		final AdviceActivity advice = launch(AdviceActivity.class);
		final ListView list = (ListView) advice.findViewById(R.id.xlv_advice);
		// The first page shows the newest ten, with the last seeded post on top at row 2.
		waitForRows(list, 2 + 10);
		assertEquals("反馈9", text(row(list, 2), R.id.tv_advice_content));
		View footer = list.findViewById(R.id.xlistview_footer_content);
		assertEquals(View.VISIBLE, footer.getVisibility());
		// After the failed /feedback/info request the list keeps its rows, and the second footer
		// click must fetch that same page again, adding the single eleventh row.
		StubServer.failNext("/feedback/info", "");
		footer.performClick();
		waitFor(() -> "网络连接失败，请检查网络".equals(lastToast()));
		footer.performClick();
		waitForRows(list, 2 + 11);
		// Row 12 is the eleventh post, the oldest one, which was present before seeding.
		assertEquals("希望多出一些节日礼包emoji_001", text(row(list, 12), R.id.tv_advice_content));
		// With all eleven loaded, another footer click only brings the no-more toast.
		footer.performClick();
		waitFor(() -> "没有更多反馈".equals(lastToast()));

		click(advice, R.id.iv_advice_face);
		// The face picker is a dialog, so its grid is found by walking the latest dialog's view
		// tree.
		GridView faces = find((ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
		// Picking item 0 puts the token emoji_001 in the box; text inserted at index 0 afterwards
		// shows the token stays after the typed text.
		faces.performItemClick(null, 0, 0);
		EditText input = (EditText) advice.findViewById(R.id.et_advice_reply);
		input.getText().insert(0, "好玩");
		assertEquals("好玩emoji_001", input.getText().toString());
		click(advice, R.id.bt_advice_send);
		// Sending reloads the first page, so the count drops back to ten rows with the new post at
		// row 2.
		waitFor(() -> "反馈成功".equals(lastToast()) && rows(list) == 2 + 10 && text(row(list, 2), R.id.tv_advice_content).equals("好玩emoji_001"));
		CharSequence shown = ((TextView) row(list, 2).findViewById(R.id.tv_advice_content)).getText();
		// The emoji token is drawn as exactly one ImageSpan rather than left as plain text.
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals("测试玩家", text(row(list, 2), R.id.tv_user_name));
		assertEquals("", input.getText().toString());
	}

	/** A picked picture is kept on iv_advice_pic, sent as a multipart upload and shown with the post. */
	@Test
	public void postWithPictureUploadsIt() throws Exception {
		signIn();
		final AdviceActivity advice = launch(AdviceActivity.class);
		final ListView list = (ListView) advice.findViewById(R.id.xlv_advice);
		waitForRows(list, 2 + 2);
		// A real 64 by 48 PNG is written so the activity has a decodable file to read.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		FileOutputStream out = new FileOutputStream(picked);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The file's Uri is fed straight to onActivityResult as a picker result; the decoded
		// picture is then held as a Bitmap tag on iv_advice_pic.
		advice.onActivityResult(4042, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		final View pic = advice.findViewById(R.id.iv_advice_pic);
		assertTrue(pic.getTag() instanceof Bitmap);

		((EditText) advice.findViewById(R.id.et_advice_reply)).setText("截图在这里");
		click(advice, R.id.bt_advice_send);
		waitFor(() -> "反馈成功".equals(lastToast()) && rows(list) == 2 + 3);
		// The tag is cleared after the send, so a following post carries no picture.
		assertNull(pic.getTag());
		View top = row(list, 2);
		assertEquals("截图在这里", text(top, R.id.tv_advice_content));
		assertEquals(View.VISIBLE, top.findViewById(R.id.iv_advice_img).getVisibility());
		// The row's InfoBean, kept under tag_1, gives the uploaded image's URL; reading at least
		// one byte from it shows the upload reached the server.
		InfoBean bean = (InfoBean) top.findViewById(R.id.ll_advice_content).getTag(R.id.tag_1);
		InputStream in = new URL(bean.getImg()).openStream();
		assertTrue(in.read(new byte[64]) > 0);
		in.close();
	}

	/** A like counts once per user; the second is refused by the server's message. */
	@Test
	public void likeCountsOncePerUser() throws Exception {
		signIn();
		AdviceActivity advice = launch(AdviceActivity.class);
		final ListView list = (ListView) advice.findViewById(R.id.xlv_advice);
		waitForRows(list, 2 + 2);
		// Row 2 is the newer of the two posts, starting at zero likes.
		assertEquals("0 赞同", text(row(list, 2), R.id.tv_advice_good));
		row(list, 2).findViewById(R.id.iv_advice_good).performClick();
		waitFor(() -> "点赞成功".equals(lastToast()) && text(row(list, 2), R.id.tv_advice_good).equals("1 赞同"));
		row(list, 2).findViewById(R.id.iv_advice_good).performClick();
		waitFor(() -> "您已经赞过了".equals(lastToast()));
		// Settling lets any late response land before checking that the count did not rise to 2.
		settle();
		assertEquals("1 赞同", text(row(list, 2), R.id.tv_advice_good));
	}

	/** A thread opens from its post; tapping a floor aims the reply at it, posted over https as type 3. */
	@Test
	public void threadOpensAndReplyGoesToFloor() throws Exception {
		signIn();
		AdviceActivity advice = launch(AdviceActivity.class);
		ListView list = (ListView) advice.findViewById(R.id.xlv_advice);
		waitForRows(list, 2 + 2);
		// Row 3 is the older of the two posts, the one that already has an editor reply.
		row(list, 3).findViewById(R.id.ll_advice_content).performClick();
		AdviceDetailActivity detail = follow(advice, AdviceDetailActivity.class);
		final ListView thread = (ListView) detail.findViewById(R.id.xlv_advice);
		// One post row plus one floor.
		waitForRows(thread, 1 + 1);
		assertEquals("希望多出一些节日礼包emoji_001", text(row(thread, 0), R.id.tv_advice_content));
		assertEquals("小编: 收到，下个节日就安排！", text(row(thread, 1), R.id.tv_advice_reply));

		// Tapping the editor's floor sets the reply target, shown as the input hint.
		row(thread, 1).performClick();
		EditText input = (EditText) detail.findViewById(R.id.et_advice_reply);
		assertEquals("回复小编：", input.getHint().toString());
		input.setText("谢谢emoji_002");
		click(detail, R.id.bt_advice_send);
		waitFor(() -> "回复成功".equals(lastToast()) && rows(thread) == 1 + 2);
		// The new floor names both the sender and the floor replied to.
		assertEquals("测试玩家: 回复小编: 谢谢emoji_002", text(row(thread, 2), R.id.tv_advice_reply));

		// 回复列表：读不懂的回应不改列表，失败的一页再取一次
		StubServer.failNext("/feedback/getReturnList", "<html>");
		detail.onRefresh();
		settle();
		assertEquals(1 + 2, rows(thread));
		// The sid is the post's id from its InfoBean, so the seeded replies land in this same
		// thread.
		String sid = ((InfoBean) row(list, 3).findViewById(R.id.ll_advice_content).getTag(R.id.tag_1)).getId();
		// Nine seeded replies plus the two floors already there make eleven, so the refresh shows
		// a first page of ten and leaves one for load more.
		for (int i = 3; i <= 11; i++) {
			HttpRequestData reply = new HttpRequestData("https://api.example/feedback/addComment").addParam("appid", "seed")
					.addParam("usertype", "app").addParam("tid", "1").addParam("sid", sid).addParam("title", "回复" + i);
			NetUtil.getReqStringData(RuntimeEnvironment.getApplication(), reply.build(), reply.getType());
		}
		detail.onRefresh();
		waitForRows(thread, 1 + 10);
		// As in the list test, a failed page leaves the rows, and the next load more fetches it
		// again.
		StubServer.failNext("/feedback/getReturnList", "");
		detail.onLoadMore();
		waitFor(() -> "网络连接失败，请检查网络".equals(lastToast()));
		detail.onLoadMore();
		waitForRows(thread, 1 + 11);
		// Row 11 is the last floor; replies sent with appid seed and no signed-in user show under
		// a guest name built from that appid.
		assertEquals("游客seed: 回复11", text(row(thread, 11), R.id.tv_advice_reply));
	}

	/** Both screens refuse empty text and text over 140 characters before sending anything. */
	@Test
	public void emptyAndTooLongTextRefused() throws Exception {
		signIn();
		// 141 characters is one over the 140 limit.
		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 141; i++) {
			longText.append('字');
		}
		// The thread screen is opened directly with a locally built InfoBean for post 2, without
		// tapping a row.
		InfoBean post = new InfoBean();
		post.setId("2");
		post.setTitle("搜索很好用");
		AdviceActivity advice = launch(AdviceActivity.class);
		AdviceDetailActivity detail = launch(AdviceDetailActivity.class,
				new Intent(advice, AdviceDetailActivity.class).putExtra("InfoBean", post));
		ListView list = (ListView) advice.findViewById(R.id.xlv_advice);
		waitForRows(list, 2 + 2);
		// Each screen gets the same two checks: an empty box, then the 141-character text, each
		// refused with its own toast.
		for (Activity screen : new Activity[] { advice, detail }) {
			EditText input = (EditText) screen.findViewById(R.id.et_advice_reply);
			input.setText("");
			click(screen, R.id.bt_advice_send);
			assertEquals("亲，请输入内容", lastToast());
			input.setText(longText);
			click(screen, R.id.bt_advice_send);
			assertEquals("亲，字数不能超过140个", lastToast());
		}
		// After settling, neither list has grown and the last toast is still the length refusal,
		// so no send reached the server and no later response replaced it.
		settle();
		assertEquals(2 + 2, rows(list));
		assertEquals(1, rows((ListView) detail.findViewById(R.id.xlv_advice)));
		assertEquals("亲，字数不能超过140个", lastToast());
	}

	/**
	 * Polls until the list's row count, as counted by rows, equals count.
	 */
	private static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(() -> rows(list) == count);
	}

	/**
	 * Depth-first search of a view tree for the first view of the given class, checking each child
	 * before descending into it; returns null when none matches.
	 */
	private static <T extends View> T find(ViewGroup group, Class<T> cls) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (cls.isInstance(child)) {
				return cls.cast(child);
			}
			// A child group that holds a match is searched a second time to return that match, so
			// the result is the first one in child order.
			if (child instanceof ViewGroup && find((ViewGroup) child, cls) != null) {
				return find((ViewGroup) child, cls);
			}
		}
		return null;
	}
}
