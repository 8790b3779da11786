/*
 * Runs one blocking HTTP request and returns the body as UTF-8 text. The url is a path plus query:
 * GET sends it whole, while POST splits at the first '?' and sends the query as a form body. Every
 * header in App.mHeaderMap is added, and handException picks a toast by exception type.
 */
package com.obrania.util;

import android.content.Context;

import com.obrania.app.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NetUtil {

	private NetUtil() {
	}

	/**
	 * 阻塞请求，返回服务器的文本
	 * 
	 * @param url
	 * HttpRequestData.build()的结果：path?k=v&...
	 * @param type
	 * POST/GET
	 */
	public static String getReqStringData(Context context, String url, String type) throws Exception {
		String address = url;
		String body = null;
		if ("POST".equalsIgnoreCase(type)) {
			// POST：第一个'?'之后的部分（build()已编码）原样作为表单发送
			int index = url.indexOf('?');
			if (index >= 0) {
				address = url.substring(0, index);
				body = url.substring(index + 1);
			} else {
				// With no '?', a POST goes out with an empty body.
				body = "";
			}
		}

		// Android does not allow network I/O on the main thread, so callers must run this in the
		// background.
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		try {
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any other type, null included, becomes GET.
			conn.setRequestMethod("POST".equalsIgnoreCase(type) ? "POST" : "GET");
			for (Map.Entry<String, String> entry : App.mHeaderMap.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
			if (body != null) {
				byte[] data = body.getBytes("UTF-8");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				// The length is the UTF-8 byte count, not the character count: "名=1" is 5 bytes.
				conn.setFixedLengthStreamingMode(data.length);
				OutputStream os = conn.getOutputStream();
				os.write(data);
				os.close();
			}

			int code = conn.getResponseCode();
			// Only 200 passes; any other status, even another 2xx, throws with the code and
			// address.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("服务器返回 " + code + "：" + address);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return new String(bos.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 请求出错时提示，区分网络失败和其它错误
	 */
	public static void handException(Context context, Exception e) {
		e.printStackTrace();
		// IOException and its subclasses, such as timeouts, get the network message; the status
		// Exception thrown above gets the other one.
		if (e instanceof IOException) {
			ToastUtil.showToastShort(context, "网络连接失败，请检查网络");
		} else {
			ToastUtil.showToastShort(context, "请求出错，请稍后再试");
		}
	}
}
