/*
 * Shows one gift pack from a KaInfoResult extra and lets a logged-in user claim a code for it.
 * Claiming and opening the game area each post a request through HttpRequestUtil behind a progress
 * dialog. Replies come back on the main-thread handler keyed by LING_KA_RESULT,
 * GET_GAME_INFO_RESULT or HttpRequestUtil.ERROR, and handleMsg closes the dialog before
 * dispatching. A successful claim replaces the claim area with the code and a copy button and
 * lowers the shown remaining count by one; a successful game lookup opens GameDetailActivity with
 * the parsed result.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.app.bean.LingKaResult;
import com.obrania.util.AppUtil;
import com.obrania.util.CommonUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

/**
 * 礼包详情，领取礼包
 */
public class CardDetailActivity extends BaseActivity {

    /**
     * Message codes for handleMsg; they must differ from each other and from
     * HttpRequestUtil.ERROR, or replies would be routed to the wrong case.
     */
    private static final int LING_KA_RESULT = 1000;

    private static final int GET_GAME_INFO_RESULT = 1001;

    private ImageView iv_back;
    private ImageView iv_card_logo;
    private TextView tv_card_name;
    private TextView tv_card_game_area;
    private TextView tv_card_time;
    private TextView tv_card_leave_num;
    private TextView tv_card_leave_all;
    private TextView tv_card_content;
    private TextView tv_card_use;
    private FrameLayout fl_lingka;
    private Button bt_lingka;

    private KaInfoResult kaInfoResult;
    /**
     * True when opened from the game area; the game name is then left unclickable, so the user is
     * not sent back into the screen they came from.
     */
    private boolean isFromGame;
    /**
     * Comes from the "aid" extra and is what the claim request sends, rather than a value from
     * kaInfoResult.
     */
    private String aid;
    /**
     * Remaining count as shown on screen; each successful claim decrements it locally without
     * refetching.
     */
    private int surplus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_card_detail);
    }

    @Override
    protected void initParam() {
	Intent intent = getIntent();
	kaInfoResult = (KaInfoResult) intent.getSerializableExtra("KaInfoResult");
	isFromGame = intent.getBooleanExtra("IsFromGame", false);
	aid = intent.getStringExtra("aid");
    }

    @Override
    protected void initViews() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	iv_card_logo = (ImageView) findViewById(R.id.iv_card_logo);
	tv_card_name = (TextView) findViewById(R.id.tv_card_name);
	tv_card_game_area = (TextView) findViewById(R.id.tv_card_game_area);
	tv_card_time = (TextView) findViewById(R.id.tv_card_time);
	tv_card_leave_num = (TextView) findViewById(R.id.tv_card_leave_num);
	tv_card_leave_all = (TextView) findViewById(R.id.tv_card_leave_all);
	tv_card_content = (TextView) findViewById(R.id.tv_card_content);
	tv_card_use = (TextView) findViewById(R.id.tv_card_use);
	fl_lingka = (FrameLayout) findViewById(R.id.fl_lingka);
	bt_lingka = (Button) findViewById(R.id.bt_lingka);
    }

    @Override
    protected void initListener() {
	iv_back.setOnClickListener(this);
	bt_lingka.setOnClickListener(this);
	// 从游戏专区进入时不再跳回游戏专区
	if (!isFromGame) {
	    tv_card_game_area.setOnClickListener(this);
	}
    }

    @Override
    protected void initData() {
	// A non-zero ret means the detail data is unusable; its message is shown and the screen closes
	// before any field is bound.
	if (kaInfoResult.getRet() != 0) {
	    ToastUtil.showToastShort(getApplicationContext(), kaInfoResult.getMsg());
	    finish();
	    return;
	}
	ImageLoader.getInstance().displayImage(kaInfoResult.getLitpic(), iv_card_logo,
		ImageUtil.getRoundedOptions(28));
	tv_card_name.setText(kaInfoResult.getTitle());
	tv_card_game_area.setText(kaInfoResult.getGamename());
	// Start and end times arrive as strings of Unix seconds and are multiplied by 1000 for the
	// millisecond Date constructor, e.g. "1400000000" becomes 1400000000000 ms; Long.valueOf
	// throws NumberFormatException on a non-numeric string.
	String startTime = StringUtil.date2Str(new Date(Long.valueOf(kaInfoResult.getStarttime()) * 1000),
		"yyyy-MM-dd");
	String endTime = StringUtil.date2Str(new Date(Long.valueOf(kaInfoResult.getEndtime()) * 1000),
		"yyyy-MM-dd");
	tv_card_time.setText("有效期：" + startTime + " 至 " + endTime);
	// The total is derived as remaining plus already sent, e.g. 30 left and 70 sent shows "30" and
	// "/100".
	surplus = Integer.valueOf(kaInfoResult.getSurplus());
	int all = surplus + Integer.valueOf(kaInfoResult.getAlradySend());
	tv_card_leave_num.setText(surplus + "");
	tv_card_leave_all.setText("/" + all);
	tv_card_content.setText(kaInfoResult.getInfo());
	tv_card_use.setText(kaInfoResult.getUsage());
    }

    private void lingKa() {
	// Without a login, the user is sent to the login screen and no request is made; the button
	// must be tapped again after logging in.
	if (!App.mUserInfo.isLogin()) {
	    ToastUtil.showToastShort(getApplicationContext(), "请先登录后领取礼包");
	    startActivity(new Intent(this, LoginUserActivity.class));
	    return;
	}
	HttpRequestData httpRequestData = new HttpRequestData("https://m20.a.cardhub.example/lika/getKa");
	httpRequestData.addParam("aid", aid);
	httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
	httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
	httpRequestData.addParam("uid", App.mUserInfo.getUid());
	httpRequestData.addParam("token", App.mUserInfo.getToken());
	MyProgressDialog.showDialog(this);
	HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), LING_KA_RESULT);
    }

    private void openGameDetail() {
	HttpRequestData httpRequestData = new HttpRequestData("https://m20.a.cardhub.example/html/gameInfo");
	httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
	httpRequestData.addParam("gid", kaInfoResult.getGid());
	httpRequestData.addParam("phoneType", "android");
	// Logged-in users send their uid, token and type; guests send only the usertype "app".
	if (App.mUserInfo.isLogin()) {
	    httpRequestData.addParam("uid", App.mUserInfo.getUid());
	    httpRequestData.addParam("token", App.mUserInfo.getToken());
	    httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
	} else {
	    httpRequestData.addParam("usertype", "app");
	}
	MyProgressDialog.showDialog(this);
	HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), GET_GAME_INFO_RESULT);
    }

    /**
     * 领取成功后显示卡号和复制按钮
     */
    private void showCode(String code) {
	View view = View.inflate(this, R.layout.layout_card_lingka, null);
	TextView tv_gift_content = (TextView) view.findViewById(R.id.tv_gift_content);
	TextView tv_copy_timeout = (TextView) view.findViewById(R.id.tv_copy_timeout);
	tv_gift_content.setText(code);
	// The code is kept in the tag so the click handler can copy it without a separate field.
	tv_copy_timeout.setTag(code);
	tv_copy_timeout.setOnClickListener(this);
	// Clearing first means repeated claims show only the latest code.
	fl_lingka.removeAllViews();
	fl_lingka.addView(view);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    finish();
	    break;
	case R.id.bt_lingka:
	    lingKa();
	    break;
	case R.id.tv_card_game_area:
	    openGameDetail();
	    break;
	case R.id.tv_copy_timeout:
	    String code = (String) v.getTag();
	    CommonUtil.toClipboard(code, getApplicationContext());
	    ToastUtil.showToastShort(getApplicationContext(), "亲，卡号已经成功复制");
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void handleMsg(Message msg) {
	// Closed before the switch so every reply, including errors and unknown codes, dismisses the
	// dialog.
	MyProgressDialog.closeDialog();
	switch (msg.what) {
	case HttpRequestUtil.ERROR:
	    NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
	    break;
	case LING_KA_RESULT:
	    HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
	    LingKaResult lingKaResult = JsonUtil.fromJson(httpRequestData.getResult(), LingKaResult.class);
	    // If fromJson returns null, nothing is shown and the screen stays as it was.
	    if (lingKaResult != null) {
		if (lingKaResult.getRet() == 0) {
		    showCode(lingKaResult.getCode());
		    // Only the left number changes; the total stays, e.g. 30/100 becomes 29/100.
		    surplus--;
		    tv_card_leave_num.setText(surplus + "");
		} else {
		    ToastUtil.showToastShort(getApplicationContext(), lingKaResult.getMsg());
		}
	    }
	    break;
	case GET_GAME_INFO_RESULT:
	    HttpRequestData gameInfoRequestData = (HttpRequestData) msg.obj;
	    GameInfoResult gameInfoResult = JsonUtil.fromJson(gameInfoRequestData.getResult(), GameInfoResult.class);
	    if (gameInfoResult != null) {
		if (gameInfoResult.getRet() == 0) {
		    Intent intent = new Intent(this, GameDetailActivity.class);
		    intent.putExtra("GameInfoResult", gameInfoResult);
		    startActivity(intent);
		} else {
		    ToastUtil.showToastShort(getApplicationContext(), gameInfoResult.getMsg());
		}
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart("礼包详情页");
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("礼包详情页");
	MobclickAgent.onPause(this);
    }
}
