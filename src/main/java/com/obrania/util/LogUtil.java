/*
 * Sends log calls through one level gate. Each method compares getLevel() with an android.util.Log
 * priority and writes under the shared tag only when the level is at or below it. The
 * doubled-letter variants prefix the message with the caller's thread, file, line and method,
 * found by walking the stack. toSdCard writes a timestamped message to a file under the SD card
 * path.
 */
package com.obrania.util;

import android.util.Log;

import java.io.FileWriter;

/**
 * 打印log日志的类，输出内容到Logcat和sd卡
 * 
 */

public class LogUtil {
	private static final String TAG = "app_log";

	/**
	 * Fixed at Log.ASSERT, so every level check below fails and nothing is logged.
	 */
	private static int getLevel() {
		return Log.ASSERT;
	}

	private LogUtil() {
	}

	/**
	 * 功能：获取当前函数名
	 */
	private static String getFunctionName() {
		String functionName = null;
		// The stack begins with frames from Thread and from LogUtil itself, so those are skipped
		// to reach the caller.
		StackTraceElement[] sts = Thread.currentThread().getStackTrace();

		if (sts == null) {
			return null;
		}
		for (StackTraceElement st : sts) {
			// Native frames have no useful file or line.
			if (st.isNativeMethod()) {
				continue;
			}

			if (st.getClassName().equals(Thread.class.getName())) {
				continue;
			}

			if (st.getClassName().equals(LogUtil.class.getName())) {
				continue;
			}

			// The first remaining frame is the caller, giving for example "[main: Foo.java:42
			// onCreate]".
			return "[" + Thread.currentThread().getName() + ": "
					+ st.getFileName() + ":" + st.getLineNumber() + " "
					+ st.getMethodName() + "]";
		}
		// Reached only when every frame was skipped, and then the result is null.
		return functionName;

	}

	/**
	 * msg.toString() is called directly, unlike the doubled variants, which use string
	 * concatenation.
	 */
	public static void i(Object msg) {
		if (getLevel() <= Log.INFO)
			Log.i(TAG, msg.toString());
	}

	public static void d(Object msg) {
		if (getLevel() <= Log.DEBUG)
			Log.d(TAG, msg.toString());
	}

	public static void v(Object msg) {
		if (getLevel() <= Log.VERBOSE)
			Log.v(TAG, msg.toString());
	}

	public static void w(Object msg) {
		if (getLevel() <= Log.WARN)
			Log.w(TAG, msg.toString());
	}

	public static void e(Object msg) {
		if (getLevel() <= Log.ERROR)
			Log.e(TAG, msg.toString());
	}

	/**
	 * 输出日志格式 ：[ main: LogUtil.java:65 toLogCat] - msg
	 * 
	 * @param msg
	 */
	public static void ii(Object msg) {
		if (getLevel() <= Log.INFO) {
			String functionName = getFunctionName();
			// Falls back to the bare message when no caller frame was found.
			if (functionName != null) {
				Log.i(TAG, functionName + " - " + msg);
			} else {
				Log.i(TAG, msg.toString());
			}
		}
	}

	/**
	 * 输出日志格式 ：[ main: LogUtil.java:65 toLogCat] - msg
	 * 
	 * @param msg
	 */
	public static void dd(Object msg) {
		if (getLevel() <= Log.DEBUG) {
			String functionName = getFunctionName();
			if (functionName != null) {
				Log.d(TAG, functionName + " - " + msg);
			} else {
				Log.d(TAG, msg.toString());
			}
		}
	}

	/**
	 * 输出日志格式 ：[ main: LogUtil.java:65 toLogCat] - msg
	 * 
	 * @param msg
	 */
	public static void vv(Object msg) {
		if (getLevel() <= Log.VERBOSE) {
			String functionName = getFunctionName();
			if (functionName != null) {
				Log.v(TAG, functionName + " - " + msg);
			} else {
				Log.v(TAG, msg.toString());
			}
		}
	}

	/**
	 * 输出日志格式 ：[ main: LogUtil.java:65 toLogCat] - msg
	 * 
	 * @param msg
	 */
	public static void ww(Object msg) {
		if (getLevel() <= Log.WARN) {
			String functionName = getFunctionName();
			if (functionName != null) {
				Log.w(TAG, functionName + " - " + msg);
			} else {
				Log.w(TAG, msg.toString());
			}
		}
	}

	/**
	 * 输出日志格式 ：[ main: LogUtil.java:65 toLogCat] - msg
	 * 
	 * @param msg
	 */
	public static void ee(Object msg) {
		if (getLevel() <= Log.ERROR) {
			String functionName = getFunctionName();
			if (functionName != null) {
				Log.e(TAG, functionName + " - " + msg);
			} else {
				Log.e(TAG, msg.toString());
			}
		}
	}

	/**
	 * Passes the Throwable so Log.e includes its stack trace.
	 */
	public static void ex(Throwable tr) {
		if (getLevel() <= Log.ERROR)
			Log.e(TAG, tr.getMessage(), tr);
	}

	public static void ex(String msg, Throwable tr) {
		if (getLevel() <= Log.ERROR)
			Log.e(TAG, msg, tr);
	}

	/**
	 * Logcat专用的输出
	 * 
	 * @param tag
	 * @param msg
	 */
	public static void toLog(String tag, Object msg) {
		// The gate uses the ERROR priority, but the message is written at info level under the
		// caller's tag.
		if (getLevel() <= Log.ERROR)
			Log.i(tag, msg.toString());
	}

	/**
	 * 控制台输出，目前不输出任何内容
	 * 
	 * @param msg
	 */
	public static void toConsole(String msg) {
	}

	/**
	 * 在Sd卡根目录下建立指定文件，并把提供的信息写入到该文件
	 * 
	 * @param filename
	 *            log文件名称
	 * @param msg
	 *            log文件中要输出的字符串
	 */
	public static void toSdCard(String filename, String msg) {
		// 当msg要输出为空时应该返回，尽管以下判断仅对String型变量有效，作为开发者来说应该清楚
		// 要输出的参数要对应于toString后的结果，否则无效果
		if (msg == null)
			return;
		try {
			// The file sits directly under the path AppUtil reports for the SD card.
			String path = AppUtil.getSDCardPath() + "/" + filename;
			String datetime = StringUtil
					.date2DefaultStr(new java.util.Date());
			// The current time is put on its own line before the message.
			msg = datetime + System.getProperty("line.separator") + msg;
			// Every platform line separator is turned into CRLF. The separator is treated as a
			// regex.
			msg = msg.replaceAll(System.getProperty("line.separator"), "\r\n");
			// The append flag is false, so each call replaces the file's earlier contents.
			FileWriter fw = new FileWriter(path, false);
			try {
				fw.write(msg);
				fw.flush();
			} finally {
				fw.close();
			}
		} catch (Exception e) {
			// Failures go to ex, which is subject to the same level gate.
			ex(e);
		}
	}
}
