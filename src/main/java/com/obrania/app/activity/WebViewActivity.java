/*
 * Shows a web page inside the app. initParam reads the url and an isUseHtmlTitle flag from the
 * launching Intent. initViews turns on JavaScript and keeps link clicks in this WebView, and
 * initData loads the url, so both depend on initParam having run first. With the flag on, the
 * title bar follows the page's own title. Back, from the button or the system key, steps through
 * page history before leaving. Resume and pause report the page to MobclickAgent.
 */
package com.obrania.app.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 内置网页
 */
public class WebViewActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private WebView webview;

    private String url;
    private boolean isUseHtmlTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_webview);
    }

    @Override
    protected void initParam() {
	Intent intent = getIntent();
	url = intent.getStringExtra("url");
	// Defaults to false when the extra is absent, and tv_title is then never written by this
	// class.
	isUseHtmlTitle = intent.getBooleanExtra("isUseHtmlTitle", false);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initViews() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	tv_title = (TextView) findViewById(R.id.tv_title);
	webview = (WebView) findViewById(R.id.webview);
	webview.getSettings().setJavaScriptEnabled(true);
	// 链接在当前窗口打开
	webview.setWebViewClient(new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning true marks the load as handled by the app, so the explicit loadUrl above is
		// what actually navigates.
		return true;
	    }
	});
	if (isUseHtmlTitle) {
	    webview.setWebChromeClient(new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
		    tv_title.setText(title);
		}
	    });
	}
    }

    @Override
    protected void initListener() {
	iv_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
	webview.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    // Sends the on-screen button through the same back handling as the system key.
	    onBackPressed();
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onBackPressed() {
	// 先在网页历史中后退，没有历史再关闭
	if (webview.canGoBack()) {
	    webview.goBack();
	} else {
	    super.onBackPressed();
	}
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    public void onResume() {
	super.onResume();
	// onPageStart and onPageEnd use the same page name so the two calls pair up.
	MobclickAgent.onPageStart("网页");
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("网页");
	MobclickAgent.onPause(this);
    }
}
