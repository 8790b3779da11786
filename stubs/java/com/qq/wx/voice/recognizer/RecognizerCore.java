/*
 * Stand-in for the voice SDK's missing recogniser core: the state, settings, audio buffer,
 * grammar, device info and listeners that RecordingSender and RecognizerHttpListener read.
 * One core serves one recognition: it records 16-bit mono PCM from the microphone with
 * AudioRecord into its audio buffer (at most MAX_RECORD_SECONDS), and runs a RecordingSender
 * on a thread that sends the buffer to the voice server.
 */
package com.qq.wx.voice.recognizer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.qq.wx.net.HttpClient;
import com.qq.wx.voice.util.DataStoreManager;
import com.qq.wx.voice.util.DeviceInfo;
import com.qq.wx.voice.util.ErrorCode;

final class RecognizerCore {

	/* 每次识别最多录这么久 */
	private static final int MAX_RECORD_SECONDS = 3;

	/* 与服务器的时间差（秒），进程内缓存；有了就不再发验证请求 */
	private static volatile long cachedOffset = DataStoreManager.NULLNUM;

	final DeviceInfo deviceInfo;
	/* 混入语音 id 的密钥 */
	final String sessionKey;
	/* 尾部静音长度（微秒），silenceState 为 1 时跳过这么多 */
	final int chunkDurationUs = 500000;
	final int sampleRate = 16000;
	/* 0：文本结果 */
	final int resultType = 0;
	final int maxResultCount = 1;
	final String appId;
	final byte[] aesKey;
	final VoiceRecognizerListener listener;
	final EndListener endListener;
	final AudioBuffer audioBuffer = new AudioBuffer();
	final Grammar grammar = new Grammar();
	/* true：录音已结束，缓冲区里剩下的都要发出（最后一段带 end=1） */
	volatile boolean recordingEnded = false;
	/* 1：缓冲区尾部是静音；没有静音检测，一直是 0 */
	volatile int silenceState = 0;
	final Object lock = new Object();
	/* 0：识别中；1：已结束，回包丢弃；2：下一个回包到时结束（本类不用） */
	volatile int state = 0;
	/* 服务器要求上报（"cr":1） */
	volatile boolean crFlag = false;

	private final HttpClient client = new HttpClient();
	private RecordingSender sender;
	private boolean micStarted = false;
	private volatile boolean micOn = false;

	RecognizerCore(Context context, String appId, VoiceRecognizerListener listener) {
		this.deviceInfo = new DeviceInfo(context);
		this.appId = appId;
		this.sessionKey = appId;
		this.aesKey = appId.getBytes();
		this.listener = listener;
		this.endListener = new EndListener() {

			@Override
			public void onEnd(int code) {
				sender.release();
			}
		};
	}

	/* 先验证（或用缓存的时间差），再录音、发送 */
	int start() {
		client.setServerEx(ServerConfig.host.getBytes(), ServerConfig.domain.getBytes(), ServerConfig.port);
		sender = new RecordingSender(this);
		boolean cached = getCachedOffset() != DataStoreManager.NULLNUM;
		int ret = sender.start();
		if (ret != 0) {
			finishRecognition();
			return ret;
		}
		new Thread(sender, "voice-sender").start();
		if (cached) {
			startMic();
		}
		return 0;
	}

	HttpClient connection() {
		return client;
	}

	long getCachedOffset() {
		return cachedOffset;
	}

	void setTimeOffset(long offset) {
		cachedOffset = offset;
	}

	/* 没有语法 */
	String grammarId() {
		return null;
	}

	/* 32：与服务器的连接已断开，停止录音 */
	void setState(int s) {
		if (s == 32) {
			micOn = false;
		}
	}

	/* true：服务器已就绪，开始（或继续）录音；false：停止录音 */
	void setRecording(boolean on) {
		if (on) {
			startMic();
		} else {
			micOn = false;
		}
	}

	/* 服务器出错：停止录音，丢掉已录的数据 */
	void reset() {
		micOn = false;
		audioBuffer.clear();
	}

	/* 结束本次识别：之后的回包都丢弃 */
	void finishRecognition() {
		state = 1;
		micOn = false;
		sender.stop();
		sender.wakeUp();
		sender.release();
		client.disconnect();
	}

	private synchronized void startMic() {
		if (micStarted || state != 0) {
			return;
		}
		micStarted = true;
		micOn = true;
		new Thread(new Runnable() {

			@Override
			public void run() {
				record();
			}
		}, "voice-record").start();
	}

	private void record() {
		int bufSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		byte[] buf = new byte[sampleRate / 10 * 2];
		AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(bufSize, buf.length * 2));
		if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
			rec.release();
			recordFailed();
			return;
		}
		int max = sampleRate * 2 * MAX_RECORD_SECONDS;
		int total = 0;
		boolean failed = false;
		rec.startRecording();
		while (micOn && total < max) {
			int n = rec.read(buf, 0, Math.min(buf.length, max - total));
			if (n < 0) {
				failed = true;
				break;
			}
			audioBuffer.write(buf, n);
			total += n;
			sender.wakeUp();
		}
		rec.stop();
		rec.release();
		if (failed) {
			recordFailed();
			return;
		}
		endOfAudio();
	}

	private void recordFailed() {
		if (state == 0) {
			listener.onError(ErrorCode.WXVoiceRecoErrorOfRecord);
			finishRecognition();
		}
	}

	private void endOfAudio() {
		synchronized (lock) {
			audioBuffer.finish();
			recordingEnded = true;
		}
		sender.wakeUp();
	}

	interface EndListener {

		/* 发送线程在识别结束后退出 */
		void onEnd(int code);
	}

	/* 录到的 PCM；位置是从录音开始算的字节数 */
	static final class AudioBuffer {

		private byte[] data = new byte[32000];
		private int size = 0;
		private int readPos = 0;
		private boolean finished = false;

		synchronized void write(byte[] b, int len) {
			if (size + len > data.length) {
				byte[] bigger = new byte[Math.max(data.length * 2, size + len)];
				System.arraycopy(data, 0, bigger, 0, size);
				data = bigger;
			}
			System.arraycopy(b, 0, data, size, len);
			size += len;
		}

		/* 录音结束，不会再写入 */
		synchronized void finish() {
			finished = true;
		}

		synchronized int available() {
			return size - readPos;
		}

		synchronized int position() {
			return readPos;
		}

		synchronized void skip(int len) {
			readPos += Math.min(len, size - readPos);
		}

		synchronized int read(byte[] b, int len) {
			int n = Math.min(Math.min(len, b.length), size - readPos);
			System.arraycopy(data, readPos, b, 0, n);
			readPos += n;
			return n;
		}

		/* 录音已结束且数据都已读出 */
		synchronized boolean isEnd() {
			return finished && readPos == size;
		}

		/* 丢掉已录的数据，位置从 0 重新算 */
		synchronized void clear() {
			size = 0;
			readPos = 0;
		}
	}

	/* 语法识别：没有，始终关闭 */
	static final class Grammar {

		boolean isEnabled() {
			return false;
		}

		String grammarParams() {
			return "";
		}

		void reset() {
		}
	}
}
