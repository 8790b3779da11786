/*
 * Message screen with two tabs, user messages and system messages, switched by two top buttons
 * whose backgrounds show which one is selected. The intent extra "type" picks the starting tab.
 * Opening the screen clears the message_red_dot preference and asks App.mainActivity to refresh
 * its dot.
 */
package com.obrania.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.obrania.app.App;
import com.obrania.app.BaseFragmentActivity;
import com.obrania.app.R;
import com.obrania.app.fragment.MessageSystemFragment;
import com.obrania.app.fragment.MessageUserFragment;
import com.umeng.analytics.MobclickAgent;

public class MessageActivity extends BaseFragmentActivity {

	/**
	 * Tag 1 is the user tab and tag 2 the system tab; curFragmentTag starts empty so the first
	 * selection is never skipped.
	 */
	public static final String tag1 = "1";
	public static final String tag2 = "2";
	public String curFragmentTag = "";
	public String type;

	private ImageView iv_back;
	private Button bt_message_user, bt_message_system;

	public MessageUserFragment messageUserFragment;
	public MessageSystemFragment messageSystemFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_message);
	}

	@Override
	protected void initParam() {
		messageUserFragment = new MessageUserFragment();
		messageSystemFragment = new MessageSystemFragment();
		// Read here, before initData uses it to pick the starting tab.
		type = getIntent().getStringExtra("type");
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		bt_message_system = (Button) findViewById(R.id.bt_message_system);
		bt_message_user = (Button) findViewById(R.id.bt_message_user);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		bt_message_system.setOnClickListener(this);
		bt_message_user.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Empty or "user" opens tab 1 and "system" opens tab 2. Any other value commits no
		// fragment and leaves curFragmentTag empty.
		if (TextUtils.isEmpty(type)) {
			setTabSelection(tag1);
		} else if (TextUtils.equals("user", type)) {
			setTabSelection(tag1);
		} else if (TextUtils.equals("system", type)) {
			setTabSelection(tag2);
		}
		// Cleared on each open. App.mainActivity is null until a main screen has run initParam,
		// hence the check.
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("message_red_dot", false).commit();
		if (App.mainActivity != null) {
			App.mainActivity.refreshMsgRedDot();
		}

	}

	/**
	 * Public, so callers outside this class can switch tabs too; selecting the current tag again
	 * returns early.
	 */
	public void setTabSelection(String tag) {
		if (TextUtils.equals(tag, curFragmentTag)) {
			// 如果当前选中，就啥都不做了
			return;
		}

		curFragmentTag = tag;
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.content, getFragment(tag), tag);
		fragmentTransaction.commit();

		// Only the selected button gets a background; the other button's background is cleared
		// with null.
		if (TextUtils.equals(curFragmentTag, tag1)) {
			bt_message_user.setBackgroundResource(R.drawable.game_top_l_bg);
			bt_message_system.setBackgroundDrawable(null);
		} else if (TextUtils.equals(curFragmentTag, tag2)) {
			bt_message_system.setBackgroundResource(R.drawable.game_top_r_bg);
			bt_message_user.setBackgroundDrawable(null);
		}
	}

	private Fragment getFragment(String tag) {
		if (TextUtils.equals(tag1, tag)) {
			return messageUserFragment;
		} else if (TextUtils.equals(tag2, tag)) {
			return messageSystemFragment;
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.bt_message_user:
			setTabSelection(tag1);
			break;
		case R.id.bt_message_system:
			setTabSelection(tag2);
			break;
		}

	}

	/**
	 * No handler messages are processed on this screen.
	 */
	@Override
	protected void handleMsg(Message msg) {

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
