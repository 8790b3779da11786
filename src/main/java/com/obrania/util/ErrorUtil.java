/*
 * Sends error text to a fixed server endpoint as a form POST on a ThreadPool worker. handError
 * formats a failed HttpRequestData with its exception and passes it on to upload.
 */
package com.obrania.util;

import android.text.TextUtils;

import com.obrania.app.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ErrorUtil {

	public static void upload(final String log) {
		// Null or empty logs return early, so no task is queued.
		if(TextUtils.isEmpty(log)){
			return;
		}
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// A new client is created for each upload and shut down in finally, so no
				// connection outlives the task.
				HttpClient httpClient = new DefaultHttpClient();
				try {
		            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
		            params.add(new BasicNameValuePair("log", log));
		            // The app version goes with every report.
		            params.add(new BasicNameValuePair("version", App.versionName));
		            
		            HttpPost postMethod = new HttpPost(
		                    "http://m2.a.example/server/android_error");
		            
					postMethod.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					
					httpClient.execute(postMethod);
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// 关掉这个客户端的连接
					httpClient.getConnectionManager().shutdown();
				}
			}
			
		};
		ThreadPool.getInstance().addTask(runnable);
	}
	
	/**
	 * Builds "message >>>>>>> url >>>>>>> result" from the exception and the request. Any
	 * exception while formatting or queuing is swallowed, so reporting never throws back to the
	 * caller.
	 */
	public static void handError(HttpRequestData data , Exception e){
		try {
			String log = e.getMessage()+" >>>>>>> "+data.build()+" >>>>>>> "+data.getResult();
			upload(log);
		} catch (Exception e1) {
		}
	}
}
