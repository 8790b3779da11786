/*
 * Shrinks a bitmap until its JPEG encoding is at most 300 KB, measuring each try in memory at the
 * quality CommonUtil saves with.
 */
package com.obrania.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class PictureUtil {

	/**
	 * 上传图片的大小上限
	 */
	private static final int MAX_SIZE = 300 * 1024;

	private PictureUtil() {
	}

	/**
	 * 缩小图片，直到按CommonUtil.bitmap2file的质量压成JPEG后不超过300K
	 */
	public static Bitmap getSmallBitmap(Bitmap bitmap) {
		while (jpegSize(bitmap) > MAX_SIZE) {
			// Each pass scales both sides to 80%, about 64% of the pixels, so 1000x800 becomes
			// 800x640. A bitmap that is already small enough is returned as is.
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * 0.8f),
					(int) (bitmap.getHeight() * 0.8f), true);
		}
		return bitmap;
	}

	private static int jpegSize(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, CommonUtil.JPEG_QUALITY, bos);
		return bos.size();
	}
}
