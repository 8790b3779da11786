/*
 * Stand-in for the voice SDK's missing synthesizer context. One context serves one synthesis:
 * it holds the settings, system info, HTTP client and listener that SynthesizerSession reads,
 * and drives the session: auth (cmd 1), then the text (cmd 11), again with the offset reached
 * until the whole audio has come back. The usage reporter is switched off.
 */
package com.qq.wx.voice.synthesizer;

import android.content.Context;

import com.qq.wx.net.HttpClient;
import com.qq.wx.voice.util.DeviceInfo;
import com.qq.wx.voice.util.Hex;

import java.util.Random;

final class SynthesizerContext {

	/* 语音服务器 */
	static String host = "voice.obrania.example";
	static int port = 80;

	/* 语音合成请求 */
	private static final int CMD_TTS = 11;

	private final String appId;
	private final String ttsId;
	private final SystemInfo systemInfo;
	private final Listener listener;
	private final HttpClient client = new HttpClient();
	private final Reporter reporter = new Reporter();
	private final TimeSync timeSync = new TimeSync();
	private final SynthesizerSession session = new SynthesizerSession();
	private volatile int reportState = -1;
	/* 0：有请求在等回包 */
	private volatile int processState = 1;
	/* 验证通过后要发的文本 */
	private volatile String pendingText;

	SynthesizerContext(Context context, String appId, Listener listener) {
		this.appId = appId;
		this.listener = listener;
		this.systemInfo = new SystemInfo(context);
		this.ttsId = Hex.encode(Hex.generateMD5((systemInfo.getGuid() + System.currentTimeMillis()
				+ new Random().nextLong()).getBytes()));
	}

	/* 先验证，验证通过（setFinished(true)）后发文本 */
	void start(String text) {
		client.setServerEx(host.getBytes(), host.getBytes(), port);
		client.setListener(session);
		session.setContext(this);
		pendingText = text;
		requestAuth();
	}

	String getAppId() {
		return appId;
	}

	String getTtsId() {
		return ttsId;
	}

	/* 要服务器返回的音频格式 */
	String getTtsFormat() {
		return "wav";
	}

	/* 音量 0-100 */
	int getVolume() {
		return 100;
	}

	SystemInfo getSystemInfo() {
		return systemInfo;
	}

	HttpClient getHttpClient() {
		return client;
	}

	Listener getListener() {
		return listener;
	}

	Reporter getReporter() {
		return reporter;
	}

	TimeSync getTimeSync() {
		return timeSync;
	}

	void setReportState(int state) {
		reportState = state;
	}

	int getReportState() {
		return reportState;
	}

	/* 验证请求（cmd 1） */
	void requestAuth() {
		processState = 0;
		session.sendRequest(null, 1);
	}

	/* 发文本（cmd 11），offset 是已收到的音频字节数 */
	void sendText(String text, int offset, int cmd) {
		pendingText = null;
		processState = 0;
		try {
			session.sendRequest(session.buildPayload(text, offset, cmd, 0), cmd);
		} catch (SynthesizerException e) {
			e.printStackTrace();
			processState = 1;
			listener.onError(e.getErrorCode());
		}
	}

	int getRequestType() {
		return CMD_TTS;
	}

	/* ok：这一步已完成、连接可用；验证刚通过时发出文本 */
	void setFinished(boolean ok) {
		String text = pendingText;
		if (ok && text != null) {
			sendText(text, 0, CMD_TTS);
		}
	}

	void onProcessEnd() {
		processState = 1;
	}

	int getProcessState() {
		return processState;
	}

	/* 1：已取消；SpeechSynthesizer 不取消合成 */
	int getStopState() {
		return 0;
	}

	/* 停止：不再等回包 */
	void handleStop() {
		pendingText = null;
		processState = 1;
		client.disconnect();
	}

	/* 服务器报错：本次合成到此为止，不再等回包 */
	void onServerError() {
		client.disconnect();
	}

	/* AES 密钥：应用 id */
	byte[] getClientKey() {
		return appId.getBytes();
	}

	interface Listener {

		void onError(int code);

		void onGrammarResult(GrammarResult result);

		void onSynthesizerResult(SpeechSynthesizerResult result);
	}

	/* 与服务器的时间差（秒），验证时得到 */
	static final class TimeSync {

		private volatile long deltaTime;

		void setDeltaTime(long delta) {
			deltaTime = delta;
		}
	}

	/* 统计上报：不上报，没有数据 */
	static final class Reporter {

		private volatile boolean enabled = false;

		boolean isReportEnabled() {
			return enabled;
		}

		void setReportEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		boolean hasReportData() {
			return false;
		}

		String getReportParams() {
			return "";
		}

		void startReport() {
		}
	}

	static final class SystemInfo extends DeviceInfo {

		SystemInfo(Context context) {
			super(context);
		}

		String getOs() {
			return os();
		}

		String getOsVersion() {
			return osVersion();
		}

		String getNet() {
			return netName();
		}

		String getDeviceInfo() {
			return deviceInfo();
		}

		String getGuid() {
			return guid();
		}

		String getSigInfo() {
			return siginfo();
		}

		String getNetworkType() {
			return networkType();
		}
	}
}
