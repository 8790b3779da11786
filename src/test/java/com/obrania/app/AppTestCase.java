package com.obrania.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.obrania.app.activity.MainActivity;
import com.obrania.server.StubServer;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.JsonUtil;
import com.obrania.view.MyProgressDialog;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared test steps: the stand-in server with fresh data, waiting for replies, following started screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	/** The seed data's account (stubs/server/data/server-data.json). */
	protected static final String ACCOUNT = "tester", PASSWORD = "123456";

	@Before
	public void startServer() {
		StubServer.start();
		// reset follows start so every test begins from the seed data.
		StubServer.reset();
		// static state that a new process starts without
		App.isFromAuth = false;
		App.adviceNum = 0;
		UmengUpdateAgent.setDefault();
		// Push starts off in every test, so a test that checks PushManager.isWorking sees only
		// what its own steps caused.
		PushManager.stopWork(RuntimeEnvironment.getApplication());
	}

	/** The loading dialog is shared across screens: close this test's before the next test's screens run. */
	@After
	public void closeLoadingDialog() {
		// closeDialog is called even when the test failed, so one test's dialog never reaches the
		// next test.
		MyProgressDialog.closeDialog();
	}

	/** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// 400 rounds of 25 ms give 10 s of looper clock. The real sleep gives the server threads
		// time to answer. When time runs out, the test fails here rather than at a later assert.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			if (condition.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("condition not met in time");
	}

	/** Lets replies that are on their way arrive. */
	protected static void settle() throws Exception {
		// This runs a fixed 20 rounds (0.5 s of looper clock) with no condition. Use it when
		// nothing visible marks the end.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			Thread.sleep(25);
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	/** Waits for the activity to start another one and returns that intent. */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		// getNextStartedActivity removes the intent it returns, so the first non-null one must be
		// kept. A one-element array lets the lambda store it.
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Waits for the activity to start {@code cls} and returns that intent. */
	protected static Intent started(Activity activity, Class<?> cls) throws Exception {
		Intent intent = nextStarted(activity);
		// Full class names are compared, so a screen that starts a different activity fails here
		// instead of at launch.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Waits for the activity to start {@code cls} and launches it with the intent it was given. */
	protected static <T extends Activity> T follow(Activity activity, Class<T> cls) throws Exception {
		return launch(cls, started(activity, cls));
	}

	/** MainActivity on the tab of this menu id. */
	protected static MainActivity openTab(int tab) throws Exception {
		MainActivity main = launch(MainActivity.class);
		click(main, tab);
		settle();
		return main;
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Rows in a list with a header (XListView): the count and the row the screen's own adapter builds. */
	protected static int rows(ListView list) {
		// The cast holds only for a list with a header or footer view. The wrapped adapter counts
		// data rows alone.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	protected static View row(ListView list, int position) {
		// A fresh row is built each time with no view to reuse and is never attached to the list.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** Posts a request the way the screens do (HttpRequestUtil, then JsonUtil) and waits for the parsed reply. */
	protected static <T> T post(Class<T> cls, String url, String... params) throws Exception {
		HttpRequestData data = new HttpRequestData(url);
		// params are name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
		// last name.
		for (int i = 0; i < params.length; i += 2) {
			data.addParam(params[i], params[i + 1]);
		}
		final Object[] reply = new Object[1];
		// The handler is bound to the main looper, so the reply arrives while waitFor idles it.
		HttpRequestUtil.getData(RuntimeEnvironment.getApplication(), data, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = msg.obj;
			}
		}, 1);
		waitFor(() -> reply[0] != null);
		// The message's obj is the HttpRequestData; its result string is what gets parsed into
		// cls.
		return JsonUtil.fromJson(((HttpRequestData) reply[0]).getResult(), cls);
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Installs an app on the device, as a player's game would be. */
	protected static void install(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = "1.0";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// The Robolectric package manager knows only packages installed this way.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Signs the seed account in as LoginUserActivity leaves it: the prefs App reads and App.mUserInfo. */
	protected static void signIn() {
		// commit, not apply, so the prefs are written before the next step reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("user_type", "obrania").putString("uid", "100001").putString("token", "9f4c2e7a1b3d")
				.putString("username", "测试玩家").commit();
		App.mUserInfo.setUsertype("obrania");
		App.mUserInfo.setUid("100001");
		App.mUserInfo.setToken("9f4c2e7a1b3d");
		App.mUserInfo.setUsername("测试玩家");
	}
}
