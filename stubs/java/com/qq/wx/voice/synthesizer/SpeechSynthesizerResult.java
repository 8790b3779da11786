/*
 * Stand-in for the voice SDK's missing synthesis result: the audio bytes the voice server
 * returned for the text (in the format SynthesizerContext asks for, tts_format).
 */
package com.qq.wx.voice.synthesizer;

public class SpeechSynthesizerResult {

	public byte[] speech;

	public SpeechSynthesizerResult() {
	}
}
