/*
 * Drives one text-to-speech exchange over an HTTP client. buildPayload turns text into an
 * encrypted body, sendRequest builds the query URL and issues the request, and onHttpResponse
 * receives each reply and passes it through transport checks, the HTTP status and per-command
 * parsing. Command 1 authenticates and yields a server clock offset, command 8 uploads a grammar,
 * and command 11 fetches audio in chunks, re-requesting with a growing offset until the audio is
 * complete. Some server errors trigger one re-authentication that replays the pending text, and a
 * DNS override from a reply allows one fallback retry against the default host. Per-session state
 * such as the audio buffer, retry flags and chunk timing is cleared by finishSession.
 */
package com.qq.wx.voice.synthesizer;

import com.qq.wx.net.HttpClientListener;
import com.qq.wx.voice.util.ErrorCode;
import com.qq.wx.voice.util.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SynthesizerSession implements HttpClientListener {

	/* 服务器时间 */
	private long serverTimestamp = 0;
	/* 服务器时间与本地时间的偏移量 */
	private long timeOffset = 0;

	private String authUrlPath = "/cgi-bin/voicereco";
	
	private String voiceUrlPath = "/cgi-bin/voicereco";

	/**
	 * Built by sendRequest and reused unchanged by the DNS fallback retry in handleResponseCode.
	 */
	private String requestUrl = null;

	private SynthesizerContext context = null;

	private byte[] requestBody = null;

	private String dnsHost = null;

	private int dnsPort = 0;

	/**
	 * Set when a reply supplied a DNS override, and cleared on the first fallback retry, so that
	 * retry happens at most once per override.
	 */
	private boolean useDnsOverride = false;

	/* 是否需要重新发送语音 */
	private int resendPending = 0;

	/* 语音文本 */
	private String text = null;

	/* 语音数据 */
	private byte[] audioBuffer = null;

	/* 重新验证标记 */
	private int retryCount = 0;
	
	/**
	 * Number of chunks received faster than 1000 bytes per second; more than two aborts the
	 * stream.
	 */
	private int fastChunkCount = 0;
	
	/**
	 * Time the first request of the current stream was sent; zero means no stream is active.
	 */
	private long streamStartTime = 0L;
	
	/**
	 * Time of the latest grammar or audio request, used as the start of the rate window for the
	 * next chunk.
	 */
	private long lastChunkTime = 0L;
	
	public SynthesizerSession() {
		super();
	}

	public final int setContext(SynthesizerContext context) {
		this.context = context;
		return 0;
	}

	/**
	 * Sets the URL for cmd 1 (appid only) or for cmd 8 and 11 (full client query), then issues the
	 * request asynchronously; the reply arrives in onHttpResponse. Returns 0 without sending when
	 * no URL has been built yet.
	 */
	public final int sendRequest(byte[] body, int cmd) {
		if (cmd == 1) {
			String param = "?cmd=1" + "&appid=" + context.getAppId();
			requestUrl = authUrlPath + param;
		} else if (11 == cmd
				|| 8 == cmd) {
			lastChunkTime = System.currentTimeMillis();
			
			// Only the first request of a stream sets the start time; resetStreamState zeroes it
			// again.
			if (streamStartTime == 0L)
				streamStartTime = lastChunkTime;
			
			StringBuilder sb = new StringBuilder();

			sb.append("version=1.0");
			sb.append("&cmd=").append(cmd);
			sb.append("&appid=").append(context.getAppId());
			sb.append("&tts_id=").append(context.getTtsId());
			sb.append("&os=").append(context.getSystemInfo().getOs());
			sb.append("&sdk_src=").append(0);
			sb.append("&osver=").append(context.getSystemInfo().getOsVersion());
			sb.append("&net=").append(context.getSystemInfo().getNet());
			sb.append("&sdk_ver=").append(Version.version);
			String param = sb.toString();

			requestUrl = voiceUrlPath + "?" + param;
			// Kept so the same body can be resent on a DNS fallback retry.
			requestBody = body;
		}

		if (requestUrl != null) {
			try {
				context.getHttpClient().request(
						requestUrl.getBytes("UTF-8"),
						requestBody, 1,
						cmd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				// An encoding failure is reported as 10190, and the session ends with its finished
				// flag cleared.
				context.getListener().onError(10190);
				finishSession(true);
				return -1;
			}
		}

		return 0;
	}

	protected final void setTimeOffset(long offset) {
		timeOffset = offset;
	}

	/**
	 * Builds the encrypted request body: null for cmd 1, a grammar packet for cmd 8, a text packet
	 * for cmd 11, and null for any other cmd. Both packets save the text for later resends and put
	 * a query-style key string in front of it through encodeRequest.
	 */
	public final byte[] buildPayload(String text, int offset, int cmd, int op)
			throws SynthesizerException {		
		byte[] body = null;
		
		if (cmd == 1) {
			/* 验证请求无包体 */
		} else if (cmd == 8) {
			this.text = text;
			/* 构造语法包 */
			int grammarLen = 0;
			StringBuilder sb = new StringBuilder();

			// Subtracting the offset learned at auth approximates server time in seconds; for
			// example, local 1000 and server 990 give offset 10, so 1000 − 10 = 990 is sent.
			long timestamp = System.currentTimeMillis() / 1000 - timeOffset;
			int compress = 0;
			// getBytes() uses the platform default charset, so the length counts encoded bytes,
			// not characters.
			byte[] grammarData = text.getBytes();
			grammarLen = grammarData.length;

			int sampleRateKhz = 0;
			String networkType = context.getSystemInfo().getNetworkType();
			// Only the exact value "2g" selects 8 kHz; null or any other type gives 16 kHz, sent
			// as 16000 samples per second.
			if (networkType != null && networkType.equals("2g")) {
				sampleRateKhz = 8;
			} else {
				sampleRateKhz = 16;
			}
			
			sb.append("&appid=").append(context.getAppId());
			sb.append("&timestamp=").append(timestamp);
			sb.append("&samples_per_sec=").append(sampleRateKhz * 1000);
			sb.append("&grammar_len=")
					.append(grammarLen);
			sb.append("&grammar_type=").append(op);
			sb.append("&comp=").append(compress);

			sb.append("&device_info=").append(context.getSystemInfo().getDeviceInfo());
			sb.append("&guid=").append(context.getSystemInfo().getGuid());
			sb.append("&siginfo=").append(context.getSystemInfo().getSigInfo());

			// Report state 0 marks that report parameters were sent along; the next successful
			// grammar or audio reply starts the reporter and moves the state to -1.
			if (context.getReporter().isReportEnabled() && context.getReporter().hasReportData()) {
				sb.append(context.getReporter().getReportParams());
				context.setReportState(0);
			}
			
			body = encodeRequest(sb.toString(), grammarData, grammarLen);
		} else if (cmd == 11) {
			/* 构造语音数据包 */
			this.text = text;
			StringBuilder sb = new StringBuilder();

			long timestamp = System.currentTimeMillis() / 1000 - timeOffset;
			int compress = 0;
			byte[] textData = text.getBytes();
			// Only text longer than 200 bytes is gzipped, and the result is kept only if it is
			// smaller; for example, 300 bytes that compress to 180 send comp=1 and
			// text_length=180.
			if (textData.length > 200) {
				try {
					ByteArrayInputStream in = new ByteArrayInputStream(textData);
					ByteArrayOutputStream compressOut = new ByteArrayOutputStream();
						gzipCopy(in, compressOut);
						byte[] compressData = compressOut.toByteArray();
						compressOut.flush();
						compressOut.close();
						
						in.close();
						if (compressData != null && compressData.length < textData.length) {
							compress = 1;
							textData = compressData;
						}

				} catch (Exception e) {				
					e.printStackTrace();
					// A compression failure returns a null body instead of throwing.
					return null;
				}
			}

			int textSize = 0;
			if (textData != null)
				textSize = textData.length;

			sb.append("&appid=").append(context.getAppId());
			sb.append("&timestamp=").append(timestamp);
			sb.append("&device_info=").append(context.getSystemInfo().getDeviceInfo());
			sb.append("&guid=").append(context.getSystemInfo().getGuid());
			sb.append("&siginfo=").append(context.getSystemInfo().getSigInfo());
			
			sb.append("&tts_format=").append(context.getTtsFormat());
			sb.append("&text_length=").append(textSize);
			// The offset is the number of audio bytes already received, which lets the server
			// continue a chunked reply.
			sb.append("&offset=").append(offset);
			sb.append("&comp=").append(compress);
			sb.append("&volume=").append(context.getVolume());

			if (context.getReporter().isReportEnabled() && context.getReporter().hasReportData()) {
				sb.append(context.getReporter().getReportParams());
				context.setReportState(0);
			}
			
			body = encodeRequest(sb.toString(), textData, textSize);
		}
		
		return body;
	}

	/**
	 * Parses a successful HTTP reply by command. Returns 0 on success or when a follow-up request
	 * was issued, 1 when re-authentication was started, and -1 after reporting an error.
	 * retryCount is reset only on paths that reach the end.
	 */
	private int parseResponse(int cmd, byte[] response) throws JSONException {
		int res = 0;
		
		if (response == null) {
			context.getListener().onError(10190);
			finishSession(true);
			return -1;
		}

		if (1 == cmd) {
			/* 解析验证结果 */
			String httpContent = null;
			try {
				httpContent = new String(response, "UTF-8");
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
				context.getListener().onError(10101);
				finishSession(false);
				return -1;
			}
			JSONObject jsonMap = new JSONObject(httpContent);
			int ret = 0;
			if (jsonMap.has("ret"))
				ret = jsonMap.getInt("ret");
			if (ret != 0) {
				// Code 20103 starts one re-authentication; if it comes again while retryCount is
				// already 1, it is reported as an error.
				if (20103 == ret) {
					if (retryCount == 0) {
						retryCount = 1;
						context.requestAuth();
						res = 1;
					} else {
						context.getListener().onError(ret);
						finishSession(true);
						res = -1;
					}
				} else {
					context.getListener().onError(ret);
					finishSession(true);
					res = -1;
				}
				
				return res;
			}
			
			// The DNS and report flags are applied before the timestamp check, so they take effect
			// even if that check fails.
			int dnsRet = applyDnsConfig(jsonMap);
			if (dnsRet != 0)
				return -1;
					
			int flagRet = handleCrFlag(jsonMap);
			if (flagRet != 0)
				return -1;
			
			if (!jsonMap.has("timestamp")) {
				context.getListener().onError(10121);
				finishSession(false);
				return -1;
			}
			
			serverTimestamp = Long.parseLong((String) jsonMap
					.get("timestamp"));
			
			// The offset is local seconds minus server seconds; it is shared with the time sync
			// and used by buildPayload for later timestamps.
			timeOffset = System.currentTimeMillis() / 1000
					- serverTimestamp;
			context.getTimeSync()
					.setDeltaTime(timeOffset);
			context.onProcessEnd();
			
			// A replay requested by handleErrorResponse resends the saved text from offset 0 and
			// discards any partial audio.
			if (resendPending == 1) {
				/* 需重新发送语音 */
				resendPending = 0;
				audioBuffer = null;
				context.sendText(text, 0, context.getRequestType());
			}
			context.setFinished(true);				
		} else if (8 == cmd) {
			/* 解析语法包结果 */
			JSONObject jsonMap;
			String httpContent = null;
			try {
				httpContent = new String(response, "UTF-8");
				jsonMap = new JSONObject(httpContent);
			} catch (UnsupportedEncodingException e) {				
				e.printStackTrace();
				context.getListener().onError(10101);
				finishSession(false);
				return -1;
			}
			
			int ret = 0;
			if (jsonMap.has("ret"))
				ret = jsonMap.getInt("ret");
			if (ret != 0) {
				// Any nonzero ret is classified by handleErrorResponse, which may re-authenticate
				// and replay.
				return handleErrorResponse(response);
			}
			
			int dnsRet = applyDnsConfig(jsonMap);
			if (dnsRet != 0)
				return -1;
					
			int flagRet = handleCrFlag(jsonMap);
			if (flagRet != 0)
				return -1;
			
			if (context.getReportState() == 0) {
				context.getReporter().startReport();
				context.setReportState(-1);
			}
							
			String grammarId = null;
			// A grammar id in the reply is passed to the listener; a reply without one still
			// counts as success.
			if (jsonMap.has("grammar_id")) {
				grammarId = jsonMap.getString("grammar_id");
				GrammarResult gramExt = new GrammarResult();
				gramExt.grammarID = grammarId;
				context.getListener().onGrammarResult(gramExt);
			}
		} else if (11 == cmd) {
			/* 解析语音数据 */
			int jsonSepPos = indexOfNul(response);
			if (jsonSepPos <= 0)
				return handleErrorResponse(response);

			byte[] jsonData = new byte[jsonSepPos];
			System.arraycopy(response, 0, jsonData, 0, jsonSepPos);

			JSONObject jsonMap;
			String httpContent;
			try {
				httpContent = new String(jsonData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				context.getListener().onError(10101);
				finishSession(false);
				return -1;
			}
			
			jsonMap = new JSONObject(httpContent);

			int ret = 0;
			if (jsonMap.has("ret"))
				ret = jsonMap.getInt("ret");
			
			int len = 0;
			if (jsonMap.has("length"))
				len = jsonMap.getInt("length");
			
			if (ret != 0) {
				return handleErrorResponse(response);
			}
			
			int dnsRet = applyDnsConfig(jsonMap);
			if (dnsRet != 0)
				return -1;
					
			int flagRet = handleCrFlag(jsonMap);
			if (flagRet != 0)
				return -1;
			
			if (context.getReportState() == 0) {
				context.getReporter().startReport();
				context.setReportState(-1);
			}

			// Audio starts after the NUL; for example, a 1000-byte reply with its NUL at 40 gives
			// start 41 and length 959.
			int start = jsonSepPos + 1;
			int length = response.length - start;
			
			int bufSize = 0;
			// Each chunk is appended by copying into a new array, so bufSize ends as the total
			// number of bytes received so far.
			if (audioBuffer == null) {
				audioBuffer = new byte[length];
				System.arraycopy(response, start, audioBuffer, 0, length);
				bufSize = length;
			} else {
				byte[] oldBuffer = audioBuffer;
				int oldLen = oldBuffer.length;
				int newLen = oldLen + length;
				bufSize = newLen;
				audioBuffer = new byte[newLen];
				System.arraycopy(oldBuffer, 0, audioBuffer, 0, oldLen);
				System.arraycopy(response, start, audioBuffer, oldLen, length);
			}

			// The stream completes when this chunk's byte count equals the header's length value;
			// a copy of the accumulated audio goes to the listener, and the buffer is cleared
			// before the callback.
			if (length == len) {
				/* 获得完整语音数据 */
				SpeechSynthesizerResult result = new SpeechSynthesizerResult();

				int dataLen = audioBuffer.length;
				result.speech = new byte[dataLen];
				System.arraycopy(audioBuffer, 0, result.speech, 0, dataLen);

				audioBuffer = null;
				resetStreamState();

				context.getListener().onSynthesizerResult(result);
				context.setFinished(true);
			} else {
				long current = System.currentTimeMillis();
				long runningTime = current - streamStartTime;
				
				boolean isQualified = true;
				
				// 计算本分块的接收速度，超过1000字节/秒计一次，超过两次则终止流程
				
				if (length / ((current - lastChunkTime) / 1000.0) > 1000) {
					fastChunkCount++;
					
					if (fastChunkCount > 2) {
						resetStreamState();
						isQualified = false;
					}
				}
				
				// 总耗时（毫秒）超过 length / 1000 时终止流程
				if (isQualified) {
					// The limit is len / 1000 in integer division, compared with milliseconds; for
					// example, len 50000 allows 50 ms since the first request.
					if (runningTime > len / 1000) {
						resetStreamState();
						isQualified = false;
					} else if (len / 10000 + 2 < 0) {
						resetStreamState();
						isQualified = false;
					}
				}
				
				if (!isQualified) {
					context.getListener().onError(ErrorCode.WXTTSErrorOfBreak);
					finishSession(true);
					
					return -1;
				}
				
				/* 继续轮询语音数据 */
				context.sendText(text, bufSize, context.getRequestType());
				return 0;
			}
		}

		// Reached only by paths that finished without an early return, which ends any
		// re-authentication cycle.
		retryCount = 0;
		return 0;
	}

	/**
	 * Checks the transport result code. Code 0 returns 0 so parsing continues, -104 stops the
	 * session and returns 1, a retried request returns 1, and any other failure reports an error,
	 * finishes the session and returns -1.
	 */
	private int handleResponseCode(int code, int cmd) {
		int res = 0;
		int retry = 0;
		if (0 != code) {
			if (-104 == code) {
				context.handleStop();
				return 1;
			}

			// The fallback applies only while a DNS override is active and the code is -103 or
			// between 1 and 99; clearing the flag first limits it to one retry per override.
			if (useDnsOverride && (-103 == code || (code < 100 && code > 0))) {
				/* 本地DNS重试机制 */
				useDnsOverride = false;
				// Points the client back at the default host on port 80 before resending the saved
				// URL and body.
				context.getHttpClient().setServerEx("api.pr.weixin.qq.com".getBytes(),
						"api.pr.weixin.qq.com".getBytes(),
						80);
				retry = 1;
			}

			if (retry == 1) {
				try {
					if (requestUrl == null) {
						context.getListener().onError(10190);
						finishSession(false);
						return -1;
					}

					context.getHttpClient().request(
							requestUrl.getBytes("UTF-8"),
							requestBody, 1,
							cmd);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					context.getListener().onError(10190);
					finishSession(true);
					return -1;
				}
			} else {
				// Codes -103 and 10120 are mapped to listener error constants; any other code is
				// passed through unchanged.
				if (-103 == code) {
					context.getListener().onError(ErrorCode.WXErrorOfTimeOut);
				} else if (10120 == code) {
					context.getListener().onError(ErrorCode.WXErrorOfNoNetWork);
				} else {
					context.getListener().onError(code);
				}

				finishSession(true);
				return -1;
			}

			return 1;
		}

		return res;
	}

	/**
	 * Reads the ret code from a failed reply and decides the outcome. Returns 1 when
	 * re-authentication was started and -1 otherwise, including when the reply cannot be parsed.
	 */
	private int handleErrorResponse(byte[] response) {
		int res = -1;
		String httpContent = null;
		try {
			httpContent = new String(response, "UTF-8");
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
			context.getListener().onError(10101);
			finishSession(false);
			return res;
		}
		
		int ret = 0;
		try {
			JSONObject errorJson = new JSONObject(httpContent);
			if (errorJson.has("ret"))
				ret = errorJson.getInt("ret");
		} catch (JSONException e) {
			e.printStackTrace();
			context.getListener().onError(10101);
			finishSession(false);
			return res;
		}
		
		// resendPending makes the auth reply replay the text, and retryCount makes a further 20103
		// during that auth get reported instead of retried.
		if (ret == 20103 || ret == 40001) {
			/*
			 * 20103、40001：重新验证后重传语音
			 */
			retryCount = 1;
			resendPending = 1;
			context.requestAuth();
			res = 1;
		} else if (20102 == ret
				|| 20205 == ret
				|| 20605 == ret
				|| 20206 == ret) {
			context.getListener().onError(ErrorCode.WXErrorOfAppIDError);
			finishSession(false);
			context.setFinished(true);
		} else if (40002 == ret) {
			context.getListener().onError(ErrorCode.WXErrorOfQuotaExhaust);
			finishSession(false);
			context.setFinished(true);
		} else if (30302 == ret) {
			context.getListener().onError(-302);
			finishSession(false);
			context.setFinished(true);
		} else {
			// Codes not listed above also notify the context of a server error before being passed
			// to the listener.
			context.onServerError();
			context.getListener().onError(ret);
			finishSession(false);
			context.setFinished(true);
		}
		
		return res;
	}

	/**
	 * Reads only the first dns entry as host:port. Entries that do not split into exactly two
	 * parts are ignored, while a non-numeric port throws, is reported as 10101, and returns -1.
	 */
	private int applyDnsConfig(JSONObject resultJsonMap) {
		int res = 0;
		try {
			if (resultJsonMap.has("dns")) {
				/* dns覆盖 */
				JSONArray dnsJsonList = resultJsonMap.getJSONArray("dns");
				if (dnsJsonList.length() > 0) {
					String dnsConfig = dnsJsonList.getString(0);
					String[] dnsConfigs = dnsConfig.split(":");
					if (dnsConfigs.length == 2) {
						dnsHost = dnsConfigs[0];
						dnsPort = Integer.parseInt(dnsConfigs[1]);
						// The connection goes to the given address and port while the default host
						// name is passed with it; useDnsOverride then allows one fallback in
						// handleResponseCode.
						context.getHttpClient().setServerEx(dnsHost.getBytes(),
								"api.pr.weixin.qq.com".getBytes(),
								dnsPort);
						useDnsOverride = true;
					}
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			context.getListener().onError(10101);
			finishSession(false);
			res = -1;
		}
		
		return res;
	}

	/**
	 * Ends a process that is still running, clears the finished flag only when retry is true, and
	 * drops buffered audio and stream timing; always returns 0.
	 */
	private int finishSession(boolean retry) {
		if (context.getProcessState() == 0)
			context.onProcessEnd();
		
		if (retry == true)
			context.setFinished(false);
		
		audioBuffer = null;
		resetStreamState();
		
		return 0;
	}
	
	private void resetStreamState() {
		fastChunkCount = 0;
		streamStartTime = 0L;
	}
	
	/**
	 * A pending stop (stop state 1) is handled first, and the reply is then ignored. Otherwise the
	 * transport code, the HTTP status and the body are checked in that order, each stage running
	 * only if the one before gave 0; JSON errors from parsing are reported as 10101.
	 */
	@Override
	public final void onHttpResponse(int cmd, int result, int httpStatus,
			byte[] response) {
		int error = 0;

		if (context.getStopState() == 1) {
			context.handleStop();
			error = -1;
		}

		if (error == 0) {
			int res = handleResponseCode(result, cmd);
			if (res == 0) {
				if (200 != httpStatus) {
					context.getListener().onError(httpStatus);
					finishSession(true);
					res = -1;
				}

				if (res == 0) {
					try {
						parseResponse(cmd, response);
					} catch (JSONException e) {						
						e.printStackTrace();
						context.getListener().onError(10101);
						finishSession(false);
					}
				}
			}
		}

	}

	/**
	 * Gzips all of in into out using 1024-byte reads; closing the gzip stream also closes out.
	 */
	private static void gzipCopy(InputStream in, OutputStream out)
			throws IOException {
		GZIPOutputStream gzos = new GZIPOutputStream(out);
		int count;
		byte[] tmp = new byte[1024];
		while ((count = in.read(tmp, 0, tmp.length)) != -1) {
			gzos.write(tmp, 0, count);
		}

		gzos.finish();
		gzos.flush();
		gzos.close();
	}

	/**
	 * Returns the index of the first zero byte, or -1 for null input or when there is none.
	 */
	private static int indexOfNul(byte[] data) {
		if (data != null) {
			int i = 0;
			boolean hasNull = false;
			for (i = 0; i < data.length; i++) {
				if (data[i] == 0) {
					hasNull = true;
					break;
				}
			}

			if (hasNull == false || i == data.length)
				return -1;

			return i;
		}
		return -1;
	}

	/**
	 * Writes the key string, a NUL byte, then the first contentSize bytes of content (skipped when
	 * the sizes do not fit), AES-encrypts the result, and returns a leading byte 1 followed by the
	 * ciphertext. IO failures are wrapped with code 10118 or 10117.
	 */
	private byte[] encodeRequest(String keyInfo, byte[] contentBuffer,
			int contentSize) throws SynthesizerException {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			baos.write(keyInfo.getBytes());
			baos.write(0);

			if (contentSize > 0 && contentBuffer != null
					&& contentBuffer.length > 0
					&& contentBuffer.length >= contentSize) {

				baos.write(contentBuffer, 0, contentSize);
			}

			baos.flush();
			byte[] encryptedData = encrypt(baos.toByteArray());
			baos.reset();

			if (encryptedData != null) {
				baos.write(1);
				baos.write(encryptedData);
			}

			baos.flush();
			return baos.toByteArray();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new SynthesizerException(10118, e.getMessage(), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SynthesizerException(10117, e.getMessage(), e);
		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * The key is the first 16 bytes of the client key, padded with a fixed filler byte when the
	 * key is shorter or absent; ECB mode with PKCS5 padding needs no IV. Any failure is rethrown
	 * with the default code.
	 */
	private byte[] encrypt(byte[] plainText) throws SynthesizerException {
		try {
			byte[] keyBytes = new byte[16];
			byte[] clientKey = context.getClientKey();
			int clientKeyLen = (clientKey != null) ? clientKey.length : 0;
			for (int i = 0; i < 16; ++i) {
				if (i < clientKeyLen) {
					keyBytes[i] = clientKey[i];
				} else {

					keyBytes[i] = 0x7b;
				}
			}

			SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);

			byte[] encryptedText = cipher.doFinal(plainText);
			return encryptedText;
		} catch (Exception e) {
			e.printStackTrace();			
			throw new SynthesizerException(e.getMessage());
		}
	}

	/**
	 * A cr value of 1 enables reporting and any other integer disables it; an absent cr leaves the
	 * setting unchanged, and a non-integer value reports 10101 and returns -1.
	 */
	private int handleCrFlag(JSONObject resultJsonMap) {
		int res = 0;
		try {
			if (resultJsonMap.has("cr")) {
				int crFlag = resultJsonMap.getInt("cr");
				if (crFlag == 1) {
					/* 需要上报 */
					context.getReporter().setReportEnabled(true);
				} else {
					context.getReporter().setReportEnabled(false);
				}
			}
		} catch (Exception e) {			
			e.printStackTrace();
			context.getListener().onError(10101);
			finishSession(false);
			res = -1;
		}
		
		return res;
	}
}
