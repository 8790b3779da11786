/*
 * Stand-in for the voice SDK's missing network listener (the device-side library is not available).
 * Receives the reply of one HttpClient.request: the cmd passed to request, the transport result
 * (0 ok, -103 time-out, -201 no connection), the HTTP status and the response body.
 */
package com.qq.wx.net;

public interface HttpClientListener {

	void onHttpResponse(int cmd, int result, int httpStatus, byte[] body);
}
