/*
 * Plays a video in a WebView using the "url" and "ewokaurl" intent extras. If ewokaurl is
 * non-empty and url contains "youku", initViews pulls a video id out of url. It then fills the
 * inline HTML template with that id and a signed embsig, and loads it as data. In every other case
 * it waits 500 ms and loads url directly. Back, user-leave and destroy each blank the page and
 * finish the activity; onDestroy also destroys the WebView.
 */
package com.obrania.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.util.LogUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgentJSInterface;

/**
 * 视频播放主类
 * 
 */
public class WebViewPlayerActivity extends BaseActivity {

	private WebView webview;
	/**
	 * {0} is replaced by the video id and {1} by the embsig string in initViews; the script builds
	 * the player inside the youkuplayer div.
	 */
	private static final String html = "<html><body><div id=\"youkuplayer\" style=\"width:100%;height:100%\"></div><script type=\"text/javascript\" src=\"http://player.youku.com/jsapi\">" +
										"player = new YKU.Player('youkuplayer',{styleid: '0',client_id: 'YOUKU_CLIENT_ID',autoplay: true,vid: '{0}',embsig:'{1}'});" +
										"</script></body></html>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_webview_player);
	}

	@Override
	protected void initParam() {
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initViews() {

		Intent intent = getIntent();
		String url = intent.getStringExtra("url");
		String ewokaurl = intent.getStringExtra("ewokaurl");
		// Ends the activity before webview is assigned, so webview stays null on this path.
		if(TextUtils.isEmpty(url)) {
			ToastUtil.showToastShort(getApplicationContext(), "该视频暂时无法播放");
			WebViewPlayerActivity.this.finish();
			return;
		}
		
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应屏幕的大小
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus();
		// Turns plugin content on in the WebView, and switches off loading from file URLs.
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setAllowFileAccess(false);
		webview.setWebViewClient(new MyWebViewClient());
		new MobclickAgentJSInterface(this, webview, new WebChromeClient());
		ToastUtil.showToastShort(getApplicationContext(), "正在加载...");
		LogUtil.d("url ==>" + url);
		LogUtil.d("ewokaurl ==>" + ewokaurl);
		if(!TextUtils.isEmpty(ewokaurl)) {
			if(url.contains("youku")) {
				String vid = null;
				try {
					// Takes the text between "sid/" and the character before "v.swf". For example,
					// ".../sid/XABC/v.swf" gives "XABC". If either marker is missing, vid stays
					// null (a missing "v.swf" throws, and the exception is swallowed), and the plain
					// URL is loaded instead.
					int index1 = url.lastIndexOf("sid/");
					int index2 = url.lastIndexOf("v.swf");
					vid = index1 < 0 ? null : url.substring(index1 + 4, index2 - 1);
					LogUtil.d("vid ==>" + vid);
				} catch (Exception e) {}
				if(!TextUtils.isEmpty(vid)) {
					// Time is in whole seconds and is used in both the hash input and the embsig,
					// so the two must use the same value.
					long currentTime = System.currentTimeMillis()/1000;
					// For vid "XABC" and time 100, the hash input is
					// "XABC_100_YOUKU_CLIENT_SECRET" and embsig becomes "1_100_" followed by the
					// hash.
					String sig = StringUtil.md5(vid+"_"+currentTime+"_"+"YOUKU_CLIENT_SECRET");
					String data = TextUtils.replace(html, new String[]{"{0}", "{1}"}, new String[]{vid, 1+"_"+currentTime+"_"+sig}).toString();
					// A null base URL means the page has no origin of its own; the player script
					// is loaded from its absolute src.
					webview.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
				} else {
					try {
						// Blocks the calling thread for 500 ms before loading; an interrupt just
						// cuts the wait short.
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					webview.loadUrl(url);
				}
			} else {				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				webview.loadUrl(url);
			}
		} else {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			webview.loadUrl(url);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Blanking the content before destroy stops any media that is still playing in the page.
		super.onDestroy();
		// 释放资源（没有url时initViews在取得webview之前就结束了）
		if (webview != null) {
			webview.loadData("", "text/html; charset=UTF-8", null);
			webview.destroy();
		}
		WebViewPlayerActivity.this.finish();
		System.gc();
	}
	
	@Override
	public void onBackPressed() {
		// 释放资源
		webview.loadData("", "text/html; charset=UTF-8", null);
		webview.destroy();
		WebViewPlayerActivity.this.finish();
		System.gc();
		super.onBackPressed();
	}

	@Override
	protected void onUserLeaveHint() {
		// 释放资源
		webview.loadData("", "text/html; charset=UTF-8", null);
		webview.destroy();
		WebViewPlayerActivity.this.finish();
		System.gc();
		super.onUserLeaveHint();
	}
	
	@Override
	protected void initListener() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	public void onClick(View v) {

	}
	
	//**********************************重写物理返回键*************************************//
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key-down event and only blanks the page and finishes. The WebView
		// itself is destroyed later in onDestroy.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 释放资源
			webview.loadData("", "text/html; charset=UTF-8", null);
			WebViewPlayerActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("视频播放页");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("视频播放页");
	    MobclickAgent.onPause(this);
	}

	/**
	 * Returning true after loading the URL itself keeps every link inside this WebView instead of
	 * handing it to a browser.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);// 设置返回值为true将网页在当前窗口显示
			return true;
		}
	}
}
