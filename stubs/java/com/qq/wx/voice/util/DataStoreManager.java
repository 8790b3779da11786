/*
 * Stand-in for the voice SDK's missing data store (the device-side library is not available).
 * Only the marker value for "no time offset to the server is cached yet" is used.
 */
package com.qq.wx.voice.util;

public class DataStoreManager {

	public static final long NULLNUM = Long.MIN_VALUE;
}
