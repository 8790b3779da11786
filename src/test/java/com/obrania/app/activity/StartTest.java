/*
 * Follows a first launch from the splash screen through the guide and back to the splash screen,
 * then into the main screen with its four tabs. It checks that push is running and the installed
 * game is recorded in AppDB. It also checks that back on the main screen asks before leaving, and
 * that back on the splash screen stops it from opening the main screen later.
 */
package com.obrania.app.activity;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.baidu.android.pushservice.PushManager;
import com.obrania.app.AppTestCase;
import com.obrania.app.R;
import com.obrania.app.db.AppDB;
import com.obrania.app.fragment.HomeGameFragment;
import com.obrania.app.fragment.HomeGiftFragment;
import com.obrania.app.fragment.HomePersonalFragment;
import com.obrania.app.fragment.HomeSearchFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTestCase {

	/** First run: guide, then through the splash screen to the four tabs; back asks before leaving; back on the splash screen leaves. */
	@Test
	public void firstRunGuidesThenSplashLeadsToMainTabs() throws Exception {
		// Installing the package first gives AppDB an installed app to record under its name.
		install("com.starlegend.game", "星辰传说");
		SplashActivity first = launch(SplashActivity.class);
		GuideActivity guide = follow(first, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// Child views of a ViewPager need not follow page order, so after moving to the last page
		// the test searches for the child whose btn_guide is visible.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		View last = pager.getChildAt(pager.getChildCount() - 1);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).findViewById(R.id.btn_guide).getVisibility() == View.VISIBLE) {
				last = pager.getChildAt(i);
			}
		}
		last.findViewById(R.id.btn_guide).performClick();
		assertTrue(guide.isFinishing());
		SplashActivity splash = follow(guide, SplashActivity.class);
		MainActivity main = follow(splash, MainActivity.class);
		// By the time MainActivity is up, push has been started.
		assertTrue(PushManager.isWorking());
		assertEquals("星辰传说", new AppDB(main).selectAppsByPackageName("com.starlegend.game").getAppName());

		int[] tabs = { R.id.ll_menu_search, R.id.ll_menu_personal, R.id.ll_menu_game, R.id.ll_menu_gift };
		Class<?>[] shown = { HomeSearchFragment.class, HomePersonalFragment.class, HomeGameFragment.class,
				HomeGiftFragment.class };
		// Each tab click, once settled, must put its own fragment class in R.id.content.
		for (int i = 0; i < tabs.length; i++) {
			click(main, tabs[i]);
			settle();
			assertEquals(shown[i], main.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
		}

		// Back is sent as a key event; it shows a dialog, and only its positive button finishes
		// MainActivity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(main.isFinishing());

		// 启动页上按返回就离开了，过后也不再打开主界面
		SplashActivity left = launch(SplashActivity.class);
		left.onBackPressed();
		// Idling the main looper for four seconds lets any start posted with a delay run before
		// the check that nothing was started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(left).getNextStartedActivity());
	}
}
