/*
 * Recursive helpers that total the bytes under a path or delete a whole tree, descending into each
 * directory's children first.
 */
package com.obrania.util;

import java.io.File;
import java.util.Locale;

public class FileUtil {

	private FileUtil() {
	}

	/**
	 * 获取文件夹大小，单位M，保留两位小数
	 */
	public static String getDirSize(String path) {
		long size = getSize(new File(path));
		// Bytes are divided by 1024 twice, and Locale.US fixes the dot as separator: 1572864 bytes
		// gives "1.50".
		return String.format(Locale.US, "%.2f", size / 1024f / 1024f);
	}

	private static long getSize(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					size += getSize(f);
				}
			}
			return size;
		}
		return file.length();
	}

	/**
	 * 递归删除文件夹
	 */
	public static void deleteDir(File dir) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					deleteDir(f);
				}
			}
		}
		// Runs after the children are gone, since File.delete fails on a non-empty directory; a
		// failed delete is ignored.
		dir.delete();
	}
}
