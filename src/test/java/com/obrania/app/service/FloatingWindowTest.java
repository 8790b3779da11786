/*
 * Covers FloatingWindowService and its start at boot. The first test counts the views held by
 * Robolectric's window manager shadow before and after the service's create and destroy, and
 * checks the added view's window type and flags. The second test sends boot broadcasts and reads
 * which service the application was asked to start.
 */
package com.obrania.app.service;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.obrania.app.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FloatingWindowTest extends AppTestCase {

	/** The service puts its view on screen as a non-focusable overlay when created and takes it off when destroyed. */
	@Test
	public void windowShownOnCreateRemovedOnDestroy() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		// Counting relative to before keeps the test independent of any windows already held.
		int before = views(wm).size();
		ServiceController<FloatingWindowService> service = Robolectric.buildService(FloatingWindowService.class).create();
		List<View> views = views(wm);
		assertEquals(before + 1, views.size());
		// The newest view is the service's, so its layout params carry the overlay type and the
		// not-focusable flag.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		service.destroy();
		assertEquals(before, views(wm).size());
	}

	/** After boot the float window starts when its switch is on (or never set), not when it is off. */
	@Test
	public void bootStartsFloatWindowOnlyWhenSwitchOn() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling the main looper delivers the broadcast to its receiver before the started service
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(FloatingWindowService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// With the switch stored as off, the same broadcast starts nothing. An unset switch counts
		// as on, as the first half showed.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("float_window_on_off", false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}

	private static List<View> views(WindowManager wm) {
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}
}
