/*
 * Stand-in for the voice SDK's Speex encoder, a native device-side library that can't be had.
 * speexInit() answers that no codec is present (-1), so RecordingSender sends the PCM as it is.
 */
package com.qq.wx.voice.vad;

public class TRSpeex {

	/* 没有编码库 */
	private static final int NO_CODEC = -1;

	public TRSpeex() {
	}

	public int speexInit() {
		return NO_CODEC;
	}

	public byte[] speexEncode(byte[] pcm, int offset, int len) throws TRSpeexException {
		throw new TRSpeexException(NO_CODEC);
	}

	public int speexRelease() {
		return 0;
	}
}
