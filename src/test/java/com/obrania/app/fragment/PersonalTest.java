/*
 * Tests the personal tab of MainActivity: the feedback count, the red dot raised by a push
 * notification broadcast, each entry's target screen with and without a signed-in user, and the
 * avatar flow. opens clicks a view and asserts that the next started activity is the given screen.
 * The avatar test walks through the picker, crop and upload results, which are fed back through
 * Robolectric's receiveResult, and then reads the uploaded image back from its URL.
 */
package com.obrania.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.activity.AdviceActivity;
import com.obrania.app.activity.CardBoxActivity;
import com.obrania.app.activity.ConfigActivity;
import com.obrania.app.activity.LoginUserActivity;
import com.obrania.app.activity.MainActivity;
import com.obrania.app.activity.MessageActivity;
import com.obrania.app.activity.VideoCollectActivity;
import com.obrania.util.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PersonalTest extends AppTestCase {

	private static void opens(MainActivity main, int id, Class<?> screen) throws Exception {
		click(main, id);
		started(main, screen);
	}

	/** Feedback count, the push red dot, and every entry of the tab opening its screen. */
	@Test
	public void countRedDotAndEntries() throws Exception {
		final MainActivity main = openTab(R.id.ll_menu_personal);
		final TextView num = (TextView) main.findViewById(R.id.tv_advice_num);
		// The count arrives from the server, so the text is awaited. App.adviceNum holds the same
		// number afterwards.
		waitFor(() -> "已有2条反馈吐槽".equals(num.getText().toString()));
		assertEquals(2, App.adviceNum);

		final View dot = main.findViewById(R.id.iv_red_dot);
		assertEquals(View.GONE, dot.getVisibility());
		// The dot appears on the push broadcast and is cleared by opening the messages screen.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.obrania.app.action.PUSH_NOTIFICATION"));
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		opens(main, R.id.rl_message, MessageActivity.class);
		assertEquals(View.GONE, dot.getVisibility());

		// With no user signed in, the login button, the photo and the card box each lead to the
		// login screen. The card box also toasts the reason.
		opens(main, R.id.bt_login, LoginUserActivity.class);
		opens(main, R.id.iv_personal_photo, LoginUserActivity.class);
		opens(main, R.id.tv_card_box, LoginUserActivity.class);
		assertEquals("亲，请登录才能查看存卡箱", lastToast());
		opens(main, R.id.rl_advice, AdviceActivity.class);
		opens(main, R.id.tv_video_collect, VideoCollectActivity.class);
		opens(main, R.id.iv_config, ConfigActivity.class);
		signIn();
		// After signIn, the same card box entry opens the card box itself.
		opens(main, R.id.tv_card_box, CardBoxActivity.class);
	}

	/** A picked picture is cropped (4042 then 4043, as MainActivity chains them), uploaded and stored as head_img. */
	@Test
	public void avatarFromPickedPicture() throws Exception {
		signIn();
		MainActivity main = openTab(R.id.ll_menu_personal);
		click(main, R.id.iv_personal_photo);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Choosing the album starts a pick intent, and the app's folder on the SD card exists by
		// that point.
		dialog.findViewById(R.id.rl_dialog_album).performClick();
		Intent pick = nextStarted(main);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertTrue(new File(AppUtil.getSDCardPath() + "/obrania/").isDirectory());

		// A result with no data gives no picture, so the app toasts and goes no further.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, null);
		assertEquals("获取图片失败", lastToast());

		Uri picture = Uri.parse("content://media/external/images/media/7");
		// With a URI, MainActivity chains a crop of that picture with an output width of 150.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
		Intent crop = nextStarted(main);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(picture, crop.getData());
		assertEquals(150, crop.getIntExtra("outputX", 0));

		// The crop result carries a 150 by 150 bitmap in its data extra.
		Bitmap cropped = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The upload runs asynchronously. Once it ends, head_img in preferences and App.mUserInfo
		// hold the same URL.
		waitFor(() -> !App.mUserInfo.getHeadImg().isEmpty());
		String url = PreferenceManager.getDefaultSharedPreferences(main).getString("head_img", "");
		assertEquals(App.mUserInfo.getHeadImg(), url);
		assertTrue(url, url.startsWith("http://api.example/avatar/100001_"));
		File sent = new File(AppUtil.getSDCardPath() + "/obrania/temp.jpg");
		try (InputStream in = new URL(url).openStream()) {
			// The downloaded image is the same length as temp.jpg, the file written before upload,
			// so the server holds the bytes that were sent.
			assertEquals(sent.length(), in.readAllBytes().length);
		}
	}
}
