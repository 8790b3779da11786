/*
 * Stand-in for the voice SDK's missing recogniser error: an error code (10115, 10117, 10118,
 * 10119) with a message, thrown while a request body is built.
 */
package com.qq.wx.voice.recognizer;

final class RecognizerException extends Exception {

	private final int code;

	RecognizerException(int code, String msg) {
		super(msg);
		this.code = code;
	}

	RecognizerException(int code, String msg, Throwable cause) {
		super(msg, cause);
		this.code = code;
	}

	int getCode() {
		return code;
	}
}
