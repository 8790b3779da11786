/*
 * Static helpers for bitmaps, two-button dialogs, launching intents and the clipboard. bitmap2file
 * writes JPEG at JPEG_QUALITY, the same value PictureUtil compresses with when it checks sizes, so
 * sizes measured there match what is saved here.
 */
package com.obrania.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtil {

	/**
	 * 保存图片时的JPEG质量，PictureUtil按同一质量压缩
	 */
	static final int JPEG_QUALITY = 90;

	private CommonUtil() {
	}

	/**
	 * 把图片以JPEG格式保存到文件
	 */
	public static void bitmap2file(File file, Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// Quality is on a 0 to 100 scale, and lower values give smaller, lossier files. Any
			// alpha is dropped, since JPEG has none.
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
			fos.flush();
		} catch (IOException e) {
			// The exception is only printed; the method returns normally whether or not the file
			// was written.
			e.printStackTrace();
		} finally {
			// fos is null when the constructor threw, so close is tried only on a stream that was
			// opened.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 按比例缩放图片
	 */
	public static Bitmap bitmapScale(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Scales the whole source area with filtering; scale 0.5 on a 200x100 bitmap gives 100x50.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 两个按钮的对话框
	 */
	public static void dialog(Context context, String message, String title, String positiveText,
			String negativeText, DialogInterface.OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		// Each call builds and shows a new dialog; a null listener leaves its button simply
		// closing the dialog.
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.create()
				.show();
	}

	/**
	 * 用浏览器打开下载地址
	 */
	public static void downloadGame(Context context, String url) {
		// Any URI the system can view is accepted; which app opens it is decided by ACTION_VIEW
		// resolution.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * 根据包名启动应用
	 */
	public static void startApp(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// 未安装或没有启动界面时为null
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * 复制到剪贴板
	 */
	@SuppressWarnings("deprecation")
	public static void toClipboard(String text, Context context) {
		android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(text);
	}

	/**
	 * 图片圆角处理
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		// Starts fully transparent so the area outside the rounded shape stays clear.
		canvas.drawARGB(0, 0, 0, 0);
		// pixels is the radius in both directions, so 10 gives each corner a 10 px arc.
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// Set only after the mask is drawn: SRC_IN keeps bitmap pixels only where the mask is
		// opaque, so the corners come out transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
