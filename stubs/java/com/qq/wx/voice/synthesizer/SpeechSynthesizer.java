/*
 * Stand-in for the voice SDK's missing public synthesizer entry. start(text) authenticates with
 * the voice server (cmd 1), sends the text (cmd 11) and collects the audio; the audio or the
 * error arrives once, on the main looper.
 */
package com.qq.wx.voice.synthesizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private Context context;
	private String appId;
	private SpeechSynthesizerListener listener;

	public SpeechSynthesizer() {
	}

	public int init(Context ctx, String appId) {
		this.context = ctx.getApplicationContext();
		this.appId = appId;
		return 0;
	}

	public void setListener(SpeechSynthesizerListener l) {
		this.listener = l;
	}

	/* 开始合成 */
	public int start(String text) {
		new SynthesizerContext(context, appId, new Dispatcher()).start(text);
		return 0;
	}

	/* 把回调转到主线程，每次合成只回调一次 */
	private final class Dispatcher implements SynthesizerContext.Listener {

		/* 只在主线程读写 */
		private boolean closed = false;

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

		/* 不发语法请求，不会有语法结果 */
		@Override
		public void onGrammarResult(GrammarResult result) {
		}

		@Override
		public void onSynthesizerResult(final SpeechSynthesizerResult result) {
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
	}
}
