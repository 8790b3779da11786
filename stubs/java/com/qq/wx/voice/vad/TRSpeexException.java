/*
 * Stand-in for the voice SDK's Speex encoder error (the native codec can't be had).
 * Carries the error code that RecordingSender hands to the recogniser's listener.
 */
package com.qq.wx.voice.vad;

public class TRSpeexException extends Exception {

	private final int errorCode;

	public TRSpeexException(int errorCode) {
		super("speex error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
