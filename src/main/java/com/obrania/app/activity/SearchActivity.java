/*
 * Search entry screen: a keyword can come from the text box, the keyboard's search key, a history
 * row, or the first candidate from voice recognition, and every path goes through search. search
 * trims the text, rejects empty input, records the keyword in a history list stored as JSON in
 * default shared preferences, redraws the history and then posts the request behind a progress
 * dialog. A ret 0 reply opens SearchResultActivity with the keyword and the parsed result and
 * closes this screen. The recognizer is created on first use and cancelled in onDestroy.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.SearchResult;
import com.obrania.util.AppUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.google.gson.reflect.TypeToken;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;

/**
 * 搜索页：输入或语音搜索，保存搜索历史
 */
public class SearchActivity extends BaseActivity implements VoiceRecognizerListener {

    private static final int SEARCH_RESULT = 1000;

    /**
     * Cap on saved history entries; anything beyond it is dropped from the end, where the oldest
     * entries sit.
     */
    private static final int MAX_HISTORY = 10;

    private ImageView iv_back;
    private EditText et_search;
    private TextView tv_search;
    private RelativeLayout rl_yu_yin;
    private FrameLayout fl_clear;
    private LinearLayout ll_search_history;

    private SharedPreferences mSharedPreferences;
    private VoiceRecognizer voiceRecognizer;
    private String content;
    private boolean openYuYin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_search);
    }

    @Override
    protected void initParam() {
	mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	Intent intent = getIntent();
	// An optional prefill text and a flag that starts voice input as soon as the screen opens.
	content = intent.getStringExtra("CONTENT");
	openYuYin = intent.getBooleanExtra("OPENYUYIN", false);
    }

    @Override
    protected void initViews() {
	iv_back = (ImageView) findViewById(R.id.iv_back);
	et_search = (EditText) findViewById(R.id.et_search);
	tv_search = (TextView) findViewById(R.id.tv_search);
	rl_yu_yin = (RelativeLayout) findViewById(R.id.rl_yu_yin);
	fl_clear = (FrameLayout) findViewById(R.id.fl_clear);
	ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
	if (!TextUtils.isEmpty(content)) {
	    et_search.setText(content);
	    // Puts the cursor after the prefilled text.
	    et_search.setSelection(content.length());
	}
    }

    @Override
    protected void initListener() {
	iv_back.setOnClickListener(this);
	tv_search.setOnClickListener(this);
	rl_yu_yin.setOnClickListener(this);
	fl_clear.setOnClickListener(this);
	et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	    @Override
	    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the IME search action is consumed; for other actions it returns false so the
		// default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		    search(et_search.getText().toString());
		    return true;
		}
		return false;
	    }
	});
    }

    @Override
    protected void initData() {
	showHistory();
	if (openYuYin) {
	    startYuYin();
	}
    }

    private LinkedList<String> getHistory() {
	String json = mSharedPreferences.getString("search_history", "");
	LinkedList<String> historyList = JsonUtil.fromJson(json, new TypeToken<LinkedList<String>>() {
	}.getType());
	// A null result from fromJson becomes an empty list, so callers never receive null.
	if (historyList == null) {
	    historyList = new LinkedList<String>();
	}
	return historyList;
    }

    /**
     * 最近的排在最前，不重复，最多10条
     */
    private void saveHistory(String keyword) {
	LinkedList<String> historyList = getHistory();
	// Removing before adding keeps entries unique, e.g. history [a, b, c] with keyword b becomes
	// [b, a, c]; an eleventh new keyword pushes the oldest one off the end.
	historyList.remove(keyword);
	historyList.addFirst(keyword);
	while (historyList.size() > MAX_HISTORY) {
	    historyList.removeLast();
	}
	mSharedPreferences.edit().putString("search_history", JsonUtil.toJson(historyList)).commit();
    }

    private void showHistory() {
	ll_search_history.removeAllViews();
	// Each row is tagged with its keyword, and the item layout's root must carry the id
	// tv_search_name for onClick to route taps back into search.
	for (String keyword : getHistory()) {
	    TextView tv_search_name = (TextView) View.inflate(this, R.layout.item_search_history, null);
	    tv_search_name.setText(keyword);
	    tv_search_name.setTag(keyword);
	    tv_search_name.setOnClickListener(this);
	    ll_search_history.addView(tv_search_name);
	}
    }

    private void search(String keyword) {
	keyword = keyword.trim();
	if (TextUtils.isEmpty(keyword)) {
	    ToastUtil.showToastShort(getApplicationContext(), "请输入搜索内容");
	    return;
	}
	// History is saved before the request is sent, so the keyword is recorded even when the
	// request fails.
	saveHistory(keyword);
	showHistory();
	HttpRequestData httpRequestData = new HttpRequestData("http://api.gamebox.example/search/search");
	httpRequestData.addParam("keyword", keyword);
	httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
	MyProgressDialog.showDialog(this);
	HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), SEARCH_RESULT);
    }

    private void startYuYin() {
	// Built once and reused on later taps of the voice button.
	if (voiceRecognizer == null) {
	    voiceRecognizer = new VoiceRecognizer();
	    voiceRecognizer.init(this, "obrania");
	    voiceRecognizer.setListener(this);
	}
	// A return of 0 is treated as started; any other value shows the unavailable toast.
	if (voiceRecognizer.start() == 0) {
	    ToastUtil.showToastShort(getApplicationContext(), "请说出您要搜索的内容");
	} else {
	    ToastUtil.showToastShort(getApplicationContext(), "语音功能暂时无法使用");
	}
    }

    @Override
    public void onResult(VoiceRecognizerResult result) {
	if (result.words != null && result.words.size() > 0) {
	    // Only the first candidate is used; it is put in the box and searched like typed input, so
	    // it also goes into the history.
	    String text = result.words.get(0).text;
	    et_search.setText(text);
	    search(text);
	} else {
	    ToastUtil.showToastShort(getApplicationContext(), "没有听清，请再说一次");
	}
    }

    @Override
    public void onError(int code) {
	ToastUtil.showToastShort(getApplicationContext(), "语音识别失败，请重试");
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    finish();
	    break;
	case R.id.tv_search:
	    search(et_search.getText().toString());
	    break;
	case R.id.rl_yu_yin:
	    startYuYin();
	    break;
	case R.id.fl_clear:
	    // Clears both the stored list and the shown rows; history is always re-read from
	    // preferences, so no other copy needs resetting.
	    mSharedPreferences.edit().remove("search_history").commit();
	    ll_search_history.removeAllViews();
	    break;
	case R.id.tv_search_name:
	    String keyword = (String) v.getTag();
	    et_search.setText(keyword);
	    search(keyword);
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void handleMsg(Message msg) {
	MyProgressDialog.closeDialog();
	switch (msg.what) {
	case HttpRequestUtil.ERROR:
	    NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
	    break;
	case SEARCH_RESULT:
	    HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
	    SearchResult searchResult = JsonUtil.fromJson(httpRequestData.getResult(), SearchResult.class);
	    if (searchResult != null) {
		if (searchResult.getRet() == 0) {
		    Intent intent = new Intent(this, SearchResultActivity.class);
		    // The keyword is taken from the request's parameters, which is the trimmed text
		    // actually searched and may differ from what is now in the box.
		    intent.putExtra("CONTENT", httpRequestData.getParamMap().get("keyword"));
		    intent.putExtra("SEARCHRESULT", searchResult);
		    startActivity(intent);
		    // This screen finishes, so going back from the results does not return here.
		    finish();
		} else {
		    ToastUtil.showToastShort(getApplicationContext(), searchResult.getMsg());
		}
	    }
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// The recognizer is null if voice input was never started.
	if (voiceRecognizer != null) {
	    voiceRecognizer.cancel();
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart("搜索页");
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("搜索页");
	MobclickAgent.onPause(this);
    }
}
