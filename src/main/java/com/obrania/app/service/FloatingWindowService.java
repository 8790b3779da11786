/*
 * Shows one floating view above other apps for the life of the service: onCreate inflates the
 * layout and adds it to the WindowManager, and onDestroy removes that same view. Binding is not
 * supported, since onBind returns null.
 */
package com.obrania.app.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.obrania.app.R;

/**
 * 悬浮窗服务：在其它应用上面显示悬浮图标
 */
public class FloatingWindowService extends Service {

	private WindowManager mWindowManager;
	private View mFloatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mFloatView = LayoutInflater.from(this).inflate(R.layout.layout_floating_window, null);

		int type;
		// From API 26, apps may only use TYPE_APPLICATION_OVERLAY for such windows; older releases
		// use TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		} else {
			type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				type,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		// Anchored at the top-left corner; FLAG_NOT_FOCUSABLE above leaves key input with the app
		// underneath.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		mWindowManager.addView(mFloatView, params);
	}

	@Override
	public void onDestroy() {
		// The view must be removed before the service ends, or it would stay attached to the
		// window manager.
		mWindowManager.removeView(mFloatView);
		super.onDestroy();
	}
}
