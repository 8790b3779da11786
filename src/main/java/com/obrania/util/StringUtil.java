/*
 * String helpers for an MD5 hex digest and for formatting a Date with a pattern.
 */
package com.obrania.util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

	private StringUtil() {
	}

	/**
	 * md5，32位小写
	 */
	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// b & 0xff maps the signed byte to 0–255 so that %02x gives two digits: byte -1
				// becomes "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// A null str also fails inside the try, so it surfaces as this RuntimeException.
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按格式转换日期
	 */
	public static String date2Str(Date date, String pattern) {
		// A new formatter is created on each call and uses the default locale and time zone.
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 默认格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String date2DefaultStr(Date date) {
		return date2Str(date, "yyyy-MM-dd HH:mm:ss");
	}
}
