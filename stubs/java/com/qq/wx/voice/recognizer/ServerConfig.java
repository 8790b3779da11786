/*
 * Stand-in for the voice SDK's missing server settings: where the recogniser sends its requests
 * (the project's own voice host, which the hosts file maps to this machine).
 */
package com.qq.wx.voice.recognizer;

final class ServerConfig {

	static String host = "voice.obrania.example";
	static String domain = "voice.obrania.example";
	static int port = 80;
	/* 请求路径，后面接 ?参数 */
	static String url = "/cgi-bin/voicereco";
	/* true：把服务器回包原样交给 onResult（type 1） */
	static boolean rawResponse = false;

	private ServerConfig() {
	}
}
