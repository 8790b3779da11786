// Stand-in for the analytics service's WebView bridge: it only installs the given
// WebChromeClient on the WebView.
package com.umeng.analytics;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MobclickAgentJSInterface {

	public MobclickAgentJSInterface(Context context, WebView webView, WebChromeClient client) {
		webView.setWebChromeClient(client);
	}
}
