/*
 * Walks the login and logout path from the personal tab. The login screen is started for a result,
 * and that result is handed back to MainActivity by hand so the tab can redraw. Logging in and out
 * is checked both in App.mUserInfo and in the user_type preference.
 */
package com.obrania.app.activity;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;

import com.obrania.app.App;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestCase {

	/** Personal tab → login (empty and wrong refused, a wrong one with '&' arriving whole, right one fills the tab) → settings logout. */
	@Test
	public void loginFromPersonalTabAndLogoutInConfig() throws Exception {
		MainActivity main = openTab(R.id.ll_menu_personal);
		Button name = (Button) main.findViewById(R.id.bt_login);
		assertEquals("马上登录", name.getText().toString());

		name.performClick();
		ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_CODE_LOGIN, toLogin.requestCode);
		final LoginUserActivity login = launch(LoginUserActivity.class, toLogin.intent);
		// Counting shown dialogs before the click proves the empty fields are refused without any
		// new dialog appearing.
		int dialogs = ShadowDialog.getShownDialogs().size();
		click(login, R.id.bt_login);
		assertEquals("请输入账号和密码", lastToast());
		assertEquals("nothing sent", dialogs, ShadowDialog.getShownDialogs().size());

		((EditText) login.findViewById(R.id.et_account)).setText(ACCOUNT);
		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD + "&abc");
		// The correct password with &abc appended must be refused; if the & split the form field,
		// the server would see only the correct password and log in.
		click(login, R.id.bt_login);
		waitFor(() -> "账号或密码错误".equals(lastToast()));
		assertFalse(login.isFinishing());
		assertFalse(App.mUserInfo.isLogin());

		((EditText) login.findViewById(R.id.et_password)).setText(PASSWORD);
		click(login, R.id.bt_login);
		waitFor(() -> login.isFinishing());
		assertEquals("100001", App.mUserInfo.getUid());
		assertEquals("9f4c2e7a1b3d", App.mUserInfo.getToken());
		assertEquals("obrania", PreferenceManager.getDefaultSharedPreferences(main).getString("user_type", ""));
		assertEquals(MainActivity.RESULT_CODE_LOGIN_SUCCESS, shadowOf(login).getResultCode());
		// The login activity was launched on its own, so its result is passed to main by hand; the
		// button then shows the user name and is no longer clickable.
		shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), null);
		assertEquals("测试玩家", name.getText().toString());
		assertFalse(name.isClickable());

		click(main, R.id.iv_config);
		ShadowActivity.IntentForResult toConfig = shadowOf(main).getNextStartedActivityForResult();
		ConfigActivity config = launch(ConfigActivity.class, toConfig.intent);
		click(config, R.id.rl_setting_exit);
		assertEquals("退出成功", lastToast());
		assertTrue(config.isFinishing());
		// Logging out resets user_type to app.
		assertEquals("app", PreferenceManager.getDefaultSharedPreferences(main).getString("user_type", ""));
		shadowOf(main).receiveResult(toConfig.intent, shadowOf(config).getResultCode(), null);
		assertEquals("马上登录", name.getText().toString());
		assertTrue(name.isClickable());

		// 未登录时退出：提示先登录并转到登录页
		ConfigActivity again = launch(ConfigActivity.class);
		click(again, R.id.rl_setting_exit);
		assertEquals("请先登录", lastToast());
		// The screen also finishes with RESULT_CANCELED rather than a success code.
		started(again, LoginUserActivity.class);
		assertTrue(again.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
	}
}
