/*
 * Shows the installed version read from App.versionName, which App fills at process start, and
 * closes on the back icon. Page start and end and session resume and pause are reported to the
 * analytics agent in pairs under one page name.
 */
package com.obrania.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AbountMeActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_obrania_vertion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_abount_me);
    }

    @Override
    protected void initParam() {

    }

    @Override
    protected void initViews() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	tv_obrania_vertion = (TextView) findViewById(R.id.tv_obrania_vertion);
    }

    @Override
    protected void initListener() {
	iv_back.setOnClickListener(this);
    }

    @Override
    protected void initData() {
	// If App.versionName is null, string concatenation renders it as "null".
	tv_obrania_vertion.setText("当前版本：" + App.versionName);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    finish();
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    public void onResume() {
	super.onResume();
	// The page name must match the one passed to onPageEnd in onPause so the two calls pair up.
	MobclickAgent.onPageStart("关于我们页");
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("关于我们页");
	MobclickAgent.onPause(this);
    }
}
