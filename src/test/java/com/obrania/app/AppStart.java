/*
 * Runs the app's start-up twice under Robolectric and reports what ends up on screen. Each
 * SplashActivity launch goes through follow, which runs the main looper until that activity starts
 * another one and then launches the started one. The screen from the second run is given more time
 * for replies to arrive, then measured and laid out at 480x800. printTexts prints its visible
 * texts, and the screen is drawn into a bitmap saved as target/start-screen.png. StubServer.start
 * comes first so that the screens' requests get replies.
 */
package com.obrania.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrania.app.activity.SplashActivity;
import com.obrania.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the host's part. Starts the stand-in server, launches SplashActivity as Android would
 * (first run, then the next run), follows what each screen starts, and prints what MainActivity shows.
 * Run with: mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer.start();
		System.out.println("== first run");
		// follow returns the activity Splash started, or Splash itself if nothing was started
		// within its 100 polls.
		Activity guide = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
		System.out.println("first run shows " + guide.getClass().getSimpleName());
		System.out.println("== next run");
		// The second launch runs in the same process, so it sees the preferences the first run
		// left and may start a different screen.
		Activity main = follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
		System.out.println("next run shows " + main.getClass().getSimpleName());
		// Each of the 50 rounds sleeps 50 ms and then idles. idle() runs only the main-looper
		// tasks already queued, so the real sleep gives background replies time to post their
		// results.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(50);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		View root = main.getWindow().getDecorView();
		// The window is never attached to a display here, so measure and layout are done by hand.
		// Without them every height stays 0 and printTexts would print nothing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		printTexts(root);
		// The bitmap matches the 480x800 layout. NATIVE graphics mode lets draw produce real
		// pixels in it.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/** Lets the activity run for up to 5 s and launches the activity it starts, if any. */
	private static Activity follow(Activity activity) throws Exception {
		// The loop runs at most 100 times, each advancing the looper clock 50 ms and sleeping 50
		// ms, so about 5 s. It returns at the first started intent.
		for (int i = 0; i < 100; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				// The component's class name gives the activity to build, and passing the same
				// intent keeps its extras.
				Class<?> cls = Class.forName(next.getComponent().getClassName());
				return Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
			}
			Thread.sleep(50);
		}
		return activity;
	}

	/**
	 * Walks the tree depth-first, printing a parent before its children. An invisible, gone or
	 * zero-height view skips its whole subtree, and empty TextViews are not printed.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE || view.getHeight() == 0) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
