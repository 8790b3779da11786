/*
 * Stand-in for the voice SDK's missing public recogniser entry. start() records from the
 * microphone (at most a few seconds) and sends the audio to the voice server; cancel() drops the
 * recognition. The result or the error arrives once, on the main looper.
 */
package com.qq.wx.voice.recognizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class VoiceRecognizer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String appId;
	private VoiceRecognizerListener listener;
	private RecognizerCore core;
	private Dispatcher dispatcher;

	public VoiceRecognizer() {
	}

	public int init(Context ctx, String appId) {
		this.context = ctx.getApplicationContext();
		this.appId = appId;
		return 0;
	}

	public void setListener(VoiceRecognizerListener l) {
		this.listener = l;
	}

	/* 开始一次识别；还在进行的识别先取消 */
	public int start() {
		cancel();
		dispatcher = new Dispatcher();
		core = new RecognizerCore(context, appId, dispatcher);
		return core.start();
	}

	/* 取消识别，不再回调 */
	public void cancel() {
		if (core != null) {
			dispatcher.closed = true;
			core.finishRecognition();
			core = null;
		}
	}

	/* 把回调转到主线程，每次识别只回调一次 */
	private final class Dispatcher implements VoiceRecognizerListener {

		/* 只在主线程读写 */
		private boolean closed = false;

		@Override
		public void onResult(final VoiceRecognizerResult result) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!closed) {
						closed = true;
						listener.onResult(result);
					}
				}
			});
		}

		@Override
		public void onError(final int code) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (!closed) {
						closed = true;
						listener.onError(code);
					}
				}
			});
		}
	}
}
