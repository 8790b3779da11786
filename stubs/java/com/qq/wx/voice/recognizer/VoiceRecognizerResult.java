/*
 * Stand-in for the voice SDK's missing recognition result: the recognised sentences (words), or
 * with type 1 the server's raw reply (httpRes).
 */
package com.qq.wx.voice.recognizer;

import java.util.List;

public class VoiceRecognizerResult {

	/* 0：识别文本在 words 里；1：原始回包在 httpRes 里 */
	public int type;
	public byte[] httpRes;
	public List<Word> words;

	public VoiceRecognizerResult() {
	}

	public static class Word {

		public String text;

		public Word() {
		}
	}
}
