/*
 * Checked exception that carries a numeric error code with its message; the message-only
 * constructor assigns code 10119, and getMessage returns the stored message.
 */
package com.qq.wx.voice.synthesizer;

final class SynthesizerException extends Exception {

	private int errorCode;

	private String errorMessage;

	public SynthesizerException(int errCode, String errMessage, Throwable cause) {
		super(errMessage, cause);
		errorCode = errCode;
		errorMessage = errMessage;
	}

	public SynthesizerException(String errMessage) {
		super(errMessage);
		errorCode = 10119;
		errorMessage = errMessage;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	@Override
	public final String getMessage() {
		return errorMessage;
	}
}
