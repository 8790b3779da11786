package com.obrania.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class HttpRequestUtil {
	private HttpRequestUtil(){}
	
	/**
	 * Chosen as a what value unlikely to collide with callers' own codes.
	 */
	public final static int ERROR = -65536;
		
	/**
	 * 非阻塞获得服务器上的数据
	 * 
	 * @param context
	 * @param httpRequestData
	 * 请求数据，POST/GET
	 * @param handler
	 * @param code
	 * handler的键
	 */
	public static void getData(final Context context,final HttpRequestData httpRequestData,final Handler handler,final int code){
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; the result reaches the caller only through the handler.
				Message msg = Message.obtain();
				try {
					String result = NetUtil.getReqStringData(
							context,httpRequestData.build(),httpRequestData.getType());
					httpRequestData.setResult(result);
					
					LogUtil.i("请求返回值："+result);
					
					msg.what = code;
					// The same request object is returned with its result filled in, so callers
					// can read both.
					msg.obj = httpRequestData;
				} catch (Exception e) {
					// On failure obj holds the exception instead of the request, so handlers must
					// check what before casting; arg1 tells which request failed.
					msg.what = ERROR;
					msg.arg1 = code;
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		};
		ThreadPool.getInstance().addTask(runnable);
	}
}
