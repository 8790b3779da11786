/*
 * Tests the settings screen. In the first test the three switches start checked, and launching the
 * screen starts FloatingWindowService. Each click writes its pref as false and stops what it
 * controls. A relaunch shows them unchecked and starts nothing, and clicking them again restores
 * prefs, service and push. The second test puts a 1 MiB file in the app's folder on external
 * storage, checks the cache size shown and that clearing deletes the folder. It then opens the
 * about screen for the version and checks the version-check toast. drainStarted empties the
 * started-service queue so each check sees only new starts.
 */
package com.obrania.app.activity;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.obrania.app.App;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.service.FloatingWindowService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConfigTest extends AppTestCase {

	/** Each switch persists its pref and starts/stops what it names; a later visit shows the saved state. */
	@Test
	public void switchesPersistAndStartStopWhatTheyName() throws Exception {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		ConfigActivity config = launch(ConfigActivity.class);
		CheckBox floatWindow = (CheckBox) config.findViewById(R.id.cb_float_window);
		CheckBox push = (CheckBox) config.findViewById(R.id.cb_app_push);
		CheckBox wifi = (CheckBox) config.findViewById(R.id.cb_wifi);
		// Prefs are fresh in each test, so all three switches start checked.
		assertTrue(floatWindow.isChecked() && push.isChecked() && wifi.isChecked());
		// Draining here also clears the queue, so the relaunch check below sees only its own
		// starts.
		assertEquals(FloatingWindowService.class.getName(), drainStarted());

		floatWindow.performClick();
		// The default passed is true, so reading false proves the click wrote the pref.
		assertFalse(sp.getBoolean("float_window_on_off", true));
		assertEquals(FloatingWindowService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		push.performClick();
		assertFalse(sp.getBoolean("push_on_off", true));
		assertFalse(PushManager.isWorking());
		wifi.performClick();
		assertFalse(sp.getBoolean("wifi_on_off", true));

		ConfigActivity later = launch(ConfigActivity.class);
		assertFalse(((CheckBox) later.findViewById(R.id.cb_float_window)).isChecked());
		assertFalse(((CheckBox) later.findViewById(R.id.cb_app_push)).isChecked());
		assertFalse(((CheckBox) later.findViewById(R.id.cb_wifi)).isChecked());
		// A null result means the relaunch with the switch off started no service.
		assertNull("switch off: no float window", drainStarted());
		assertFalse(PushManager.isWorking());

		later.findViewById(R.id.cb_float_window).performClick();
		later.findViewById(R.id.cb_app_push).performClick();
		later.findViewById(R.id.cb_wifi).performClick();
		// The default here is false, so true proves each pref was written back on.
		assertTrue(sp.getBoolean("float_window_on_off", false) && sp.getBoolean("push_on_off", false)
				&& sp.getBoolean("wifi_on_off", false));
		assertEquals(FloatingWindowService.class.getName(), drainStarted());
		assertTrue(PushManager.isWorking());
	}

	/** Clear cache empties the app's folder; about shows the version; check version says it is the latest. */
	@Test
	public void clearCacheAboutAndCheckVersion() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "obrania");
		dir.mkdirs();
		RandomAccessFile f = new RandomAccessFile(new File(dir, "cache.jpg"), "rw");
		// 1024 * 1024 bytes is 1 MiB, which the screen shows as 1.00M.
		f.setLength(1024 * 1024);
		f.close();
		ConfigActivity config = launch(ConfigActivity.class);
		TextView size = (TextView) config.findViewById(R.id.tv_setting_clear);
		assertEquals("1.00M", size.getText().toString());
		click(config, R.id.rl_setting_clear);
		assertEquals("清空缓存成功", lastToast());
		// After clearing, the size text reads 0.0M, with one decimal rather than two.
		assertEquals("0.0M", size.getText().toString());
		assertFalse(dir.exists());

		click(config, R.id.rl_about_me);
		AbountMeActivity about = follow(config, AbountMeActivity.class);
		assertEquals("1.0", App.versionName);
		assertEquals("当前版本：1.0",
				((TextView) about.findViewById(R.id.tv_obrania_vertion)).getText().toString());

		click(config, R.id.rl_setting_check_version);
		assertEquals("您安装的是最新版本", lastToast());
	}

	/** Takes every service started so far and returns the class name of the last one (null: none). */
	private static String drainStarted() {
		Application app = RuntimeEnvironment.getApplication();
		String last = null;
		// Each getNextStartedService call removes one intent, so the loop ends at null with the
		// queue empty, keeping the last class name.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			last = i.getComponent().getClassName();
		}
		return last;
	}
}
