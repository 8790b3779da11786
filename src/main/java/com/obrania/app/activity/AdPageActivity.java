/*
 * Displays one advertised game passed in as a serialized AdPageResult extra: the title, a picture
 * loaded through the shared ImageLoader, and the intro text. Tapping download first sends the
 * click URL as a GET request and then hands the ad URL to the download helper; with no ad URL,
 * only a toast is shown. Analytics page events are paired in onResume and onPause.
 */
package com.obrania.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.AdPageResult;
import com.obrania.util.CommonUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 广告活动页
 */
public class AdPageActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_img;
    private TextView tv_game_intro;
    private TextView tv_download_game;

    private AdPageResult adPageResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_ad_page);
    }

    @Override
    protected void initParam() {
	// This is read before views are bound, and initData dereferences it, so the launching intent
	// must carry this extra.
	adPageResult = (AdPageResult) getIntent().getSerializableExtra("AD_PAGE_RESULT");
    }

    @Override
    protected void initViews() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	tv_title = (TextView) findViewById(R.id.tv_title);
	iv_img = (ImageView) findViewById(R.id.iv_img);
	tv_game_intro = (TextView) findViewById(R.id.tv_game_intro);
	tv_download_game = (TextView) findViewById(R.id.tv_download_game);
    }

    @Override
    protected void initListener() {
	iv_back.setOnClickListener(this);
	tv_download_game.setOnClickListener(this);
    }

    @Override
    protected void initData() {
	tv_title.setText(adPageResult.getTitle());
	ImageLoader.getInstance().displayImage(adPageResult.getLitpic(), iv_img, ImageUtil.getDefaultOptions());
	tv_game_intro.setText(adPageResult.getInfo());
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    finish();
	    break;
	case R.id.tv_download_game:// 下载
	    // Only the ad URL is checked; the click URL is sent as it is.
	    if (!TextUtils.isEmpty(adPageResult.getAd_url())) {
		HttpRequestData httpRequestData = new HttpRequestData(adPageResult.getClick_url(), "GET");
		// The reply is not used, because handleMsg is empty, so neither a success nor an ERROR
		// message changes anything here.
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), 0);
		// The download starts at once, without waiting for the click request to finish.
		CommonUtil.downloadGame(this, adPageResult.getAd_url());
	    } else {
		ToastUtil.showToastShort(getApplicationContext(), "亲，该游戏暂时无法下载");
	    }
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
	MobclickAgent.onPageStart("广告页");
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("广告页");
	MobclickAgent.onPause(this);
    }
}
