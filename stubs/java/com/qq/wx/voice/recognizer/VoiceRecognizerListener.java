/*
 * Stand-in for the voice SDK's missing recogniser listener: one call per recognition, either the
 * result or an error code. VoiceRecognizer calls it on the main looper.
 */
package com.qq.wx.voice.recognizer;

public interface VoiceRecognizerListener {

	void onResult(VoiceRecognizerResult result);

	void onError(int code);
}
