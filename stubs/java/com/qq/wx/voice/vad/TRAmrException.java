/*
 * Stand-in for the voice SDK's AMR encoder error (the native codec can't be had).
 * Carries the error code that RecordingSender hands to the recogniser's listener.
 */
package com.qq.wx.voice.vad;

public class TRAmrException extends Exception {

	private final int errorCode;

	public TRAmrException(int errorCode) {
		super("amr error " + errorCode);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
