/*
 * Game area screen with three tabs (gifts, intro and guides) over one GameInfoResult extra. The
 * three fragments are created once in initParam and reused. setTabSelection puts the fragment for
 * a tag into the content container, handing it the game info first, and then highlights the
 * matching top button; initData opens the first tab, and button clicks switch tabs.
 */
package com.obrania.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.app.BaseFragmentActivity;
import com.obrania.app.R;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.fragment.GiftFragment;
import com.obrania.app.fragment.GongLueFragment;
import com.obrania.app.fragment.JianJieFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 游戏专区：礼包、简介、攻略
 */
public class GameDetailActivity extends BaseFragmentActivity {

    /**
     * These strings name the tabs and are also the fragment-manager tags used in replace;
     * curFragmentTag starts empty, so the first selection always goes through.
     */
    public static final String tag1 = "1";
    public static final String tag2 = "2";
    public static final String tag3 = "3";
    public String curFragmentTag = "";

    private ImageView iv_back;
    private TextView tv_title;
    private Button bt_gift, bt_jianjie, bt_gonglue;

    private GameInfoResult gameInfoResult;
    private GiftFragment giftFragment;
    private JianJieFragment jianJieFragment;
    private GongLueFragment gongLueFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_game_detail);
    }

    @Override
    protected void initParam() {
	gameInfoResult = (GameInfoResult) getIntent().getSerializableExtra("GameInfoResult");
	giftFragment = new GiftFragment();
	jianJieFragment = new JianJieFragment();
	gongLueFragment = new GongLueFragment();
    }

    @Override
    protected void initViews() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	tv_title = (TextView) findViewById(R.id.tv_title);
	bt_gift = (Button) findViewById(R.id.bt_gift);
	bt_jianjie = (Button) findViewById(R.id.bt_jianjie);
	bt_gonglue = (Button) findViewById(R.id.bt_gonglue);
    }

    @Override
    protected void initListener() {
	iv_back.setOnClickListener(this);
	bt_gift.setOnClickListener(this);
	bt_jianjie.setOnClickListener(this);
	bt_gonglue.setOnClickListener(this);
    }

    @Override
    protected void initData() {
	tv_title.setText(gameInfoResult.getName());
	setTabSelection(tag1);
    }

    public void setTabSelection(String tag) {
	if (TextUtils.equals(tag, curFragmentTag)) {
	    // 如果当前选中，就啥都不做了
	    return;
	}

	curFragmentTag = tag;
	// replace removes whatever fragment is in the container, so only one tab is attached at a
	// time, while the same fragment objects are reused on each switch.
	FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
	fragmentTransaction.replace(R.id.content, getFragment(tag), tag);
	fragmentTransaction.commit();

	// All three backgrounds are cleared first so that only the selected button ends up
	// highlighted, each with its own left, middle or right drawable.
	bt_gift.setBackgroundDrawable(null);
	bt_jianjie.setBackgroundDrawable(null);
	bt_gonglue.setBackgroundDrawable(null);
	if (TextUtils.equals(curFragmentTag, tag1)) {
	    bt_gift.setBackgroundResource(R.drawable.game_top_l_bg);
	} else if (TextUtils.equals(curFragmentTag, tag2)) {
	    bt_jianjie.setBackgroundResource(R.drawable.game_top_m_bg);
	} else if (TextUtils.equals(curFragmentTag, tag3)) {
	    bt_gonglue.setBackgroundResource(R.drawable.game_top_r_bg);
	}
    }

    /**
     * 显示前先把游戏信息交给碎片
     */
    private Fragment getFragment(String tag) {
	if (TextUtils.equals(tag1, tag)) {
	    giftFragment.setGameInfoResult(gameInfoResult);
	    return giftFragment;
	} else if (TextUtils.equals(tag2, tag)) {
	    jianJieFragment.setGameInfoResult(gameInfoResult);
	    return jianJieFragment;
	} else if (TextUtils.equals(tag3, tag)) {
	    gongLueFragment.setGameInfoResult(gameInfoResult);
	    return gongLueFragment;
	}
	// This class only ever passes the three tags, so this null branch is not reached from here.
	return null;
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    finish();
	    break;
	case R.id.bt_gift:
	    setTabSelection(tag1);
	    break;
	case R.id.bt_jianjie:
	    setTabSelection(tag2);
	    break;
	case R.id.bt_gonglue:
	    setTabSelection(tag3);
	    break;
	}
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    public void onResume() {
	super.onResume();
	// Only session resume and pause are reported here, with no page name.
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPause(this);
    }
}
