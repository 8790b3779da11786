/*
 * Stand-in for the voice SDK's AMR encoder, a native device-side library that can't be had.
 * init() answers that no codec is present (-1), so RecordingSender sends the PCM as it is.
 */
package com.qq.wx.voice.vad;

public class TRAmr {

	/* 没有编码库 */
	private static final int NO_CODEC = -1;

	public TRAmr() {
	}

	public int init() {
		return NO_CODEC;
	}

	public byte[] encode(byte[] pcm, int offset, int len) throws TRAmrException {
		throw new TRAmrException(NO_CODEC);
	}

	public int release() {
		return 0;
	}

	public int reset() {
		return 0;
	}
}
