/*
 * Keeps one loading dialog in a static field shared by every caller. showDialog builds and shows
 * it unless one is already showing, and closeDialog dismisses it and clears the field so the next
 * show builds a fresh one.
 */
package com.obrania.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.obrania.app.R;

/**
 * 全局共用的加载对话框
 */
public class MyProgressDialog {

	private static Dialog mDialog;

	private MyProgressDialog() {
	}

	/**
	 * 显示加载框，已在显示时不再重复显示
	 */
	public static void showDialog(Context context) {
		// A call while the dialog is showing is ignored, even with another Context; calls are not
		// counted, so one closeDialog ends it.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		mDialog = new Dialog(context, R.style.MyProgressDialog);
		mDialog.setContentView(R.layout.layout_dialog_loading);
		mDialog.setCanceledOnTouchOutside(false);
		// 图片不停旋转
		ImageView imageView = (ImageView) mDialog.findViewById(R.id.iv_loading_dialog);
		// A pivot at half the view's own size turns the image about its centre, once per 1000 ms
		// at constant speed.
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(animation);
		mDialog.show();
	}

	/**
	 * 关闭加载框，没有时什么也不做
	 */
	public static void closeDialog() {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}
}
