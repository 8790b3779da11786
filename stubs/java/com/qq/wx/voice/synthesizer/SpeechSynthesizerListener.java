/*
 * Stand-in for the voice SDK's missing synthesizer listener: one call per synthesis, either the
 * audio or an error code. SpeechSynthesizer calls it on the main looper.
 */
package com.qq.wx.voice.synthesizer;

public interface SpeechSynthesizerListener {

	void onResult(SpeechSynthesizerResult result);

	void onError(int code);
}
