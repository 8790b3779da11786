/*
 * Handles account-and-password login and offers two third-party entry points. login checks the
 * fields, posts them with the device id behind a progress dialog, and the reply arrives in
 * handleMsg as LOGIN_RESULT or HttpRequestUtil.ERROR. On ret 0, the user fields are copied into
 * the shared App.mUserInfo and saved under the same preference keys App reads at startup; the
 * screen then returns RESULT_CODE_LOGIN_SUCCESS and closes. The two social buttons each start
 * AuthPlatformActivity with a flag and leave this screen open.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.LoginResult;
import com.obrania.util.AppUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 用户登录
 */
public class LoginUserActivity extends BaseActivity {

    private static final int LOGIN_RESULT = 1000;

    private ImageView iv_back;
    private EditText et_account;
    private EditText et_password;
    private Button bt_login;
    private ImageView iv_login_sina;
    private ImageView iv_login_qq;

    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_login_user);
    }

    @Override
    protected void initParam() {
	mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void initViews() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	et_account = (EditText) findViewById(R.id.et_account);
	et_password = (EditText) findViewById(R.id.et_password);
	bt_login = (Button) findViewById(R.id.bt_login);
	iv_login_sina = (ImageView) findViewById(R.id.iv_login_sina);
	iv_login_qq = (ImageView) findViewById(R.id.iv_login_qq);
    }

    @Override
    protected void initListener() {
	iv_back.setOnClickListener(this);
	bt_login.setOnClickListener(this);
	iv_login_sina.setOnClickListener(this);
	iv_login_qq.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    private void login() {
	// The account is trimmed but the password is not, so spaces in a password are kept; if either
	// is empty, no request is sent.
	String account = et_account.getText().toString().trim();
	String password = et_password.getText().toString();
	if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
	    ToastUtil.showToastShort(getApplicationContext(), "请输入账号和密码");
	    return;
	}
	HttpRequestData httpRequestData = new HttpRequestData("https://api.example/user/login");
	httpRequestData.addParam("account", account);
	httpRequestData.addParam("password", password);
	httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
	MyProgressDialog.showDialog(this);
	HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), LOGIN_RESULT);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    finish();
	    break;
	case R.id.bt_login:
	    login();
	    break;
	case R.id.iv_login_sina:
	    Intent intent = new Intent(this, AuthPlatformActivity.class);
	    intent.putExtra("flag", "SINA");
	    startActivity(intent);
	    break;
	case R.id.iv_login_qq:
	    Intent intent2 = new Intent(this, AuthPlatformActivity.class);
	    intent2.putExtra("flag", "TENCENT");
	    startActivity(intent2);
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void handleMsg(Message msg) {
	// Closed first so that each reply, whether success, error or unknown code, dismisses the
	// dialog.
	MyProgressDialog.closeDialog();
	switch (msg.what) {
	case HttpRequestUtil.ERROR:
	    NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
	    break;
	case LOGIN_RESULT:
	    HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
	    LoginResult loginResult = JsonUtil.fromJson(httpRequestData.getResult(), LoginResult.class);
	    // If fromJson returns null, nothing is shown and the screen stays open.
	    if (loginResult != null) {
		if (loginResult.getRet() == 0) {
		    // Updated in memory first so that screens reading App.mUserInfo see the new user at
		    // once; the preferences below serve the next process start.
		    App.mUserInfo.setUsertype(loginResult.getUsertype());
		    App.mUserInfo.setUid(loginResult.getUid());
		    App.mUserInfo.setToken(loginResult.getToken());
		    App.mUserInfo.setUsername(loginResult.getUsername());
		    App.mUserInfo.setHeadImg(loginResult.getHeader_img());
		    // 保存登录信息，启动时由App读取
		    SharedPreferences.Editor edit = mSharedPreferences.edit();
		    edit.putString("user_type", loginResult.getUsertype());
		    edit.putString("uid", loginResult.getUid());
		    edit.putString("token", loginResult.getToken());
		    edit.putString("username", loginResult.getUsername());
		    edit.putString("head_img", loginResult.getHeader_img());
		    // commit writes synchronously and returns only after the values are stored, so they
		    // are saved before finish runs.
		    edit.commit();
		    ToastUtil.showToastShort(getApplicationContext(), "登录成功");
		    // Only a result code is set, with no data intent; a caller that used
		    // startActivityForResult checks for this code.
		    setResult(MainActivity.RESULT_CODE_LOGIN_SUCCESS);
		    finish();
		} else {
		    ToastUtil.showToastShort(getApplicationContext(), loginResult.getMsg());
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
	MobclickAgent.onPageStart("登录页");
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("登录页");
	MobclickAgent.onPause(this);
    }
}
