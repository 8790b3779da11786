/*
 * Shows a search outcome handed over by the launching screen: a horizontal strip of matched games,
 * and below it a stack of card entries built one at a time into a linear container. Tapping a game
 * or a card sends an HTTP request and shows a progress dialog. The reply comes back through the
 * activity's handler into handleMsg, which closes the dialog and opens a game or card detail
 * screen. Header taps return to the search input screen, carrying either the query text or a flag
 * to open voice input, and finish this screen.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.app.bean.SearchCardBean;
import com.obrania.app.bean.SearchGameBean;
import com.obrania.app.bean.SearchResult;
import com.obrania.util.AppUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.HorizontalListView;
import com.obrania.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

    /**
     * Request codes passed to HttpRequestUtil; they come back as msg.what so handleMsg can tell
     * card replies from game replies.
     */
    private static final int GET_KA_INFO_RESULT = 1001;

    private static final int GET_GAME_INFO_RESULT = 1000;

    private ImageView iv_back;
    private ImageView iv_yu_yin;
    private TextView tv_search_content;
    private FrameLayout fl_search;
    private HorizontalListView hlv_search_game;
    private LinearLayout ll_search_history;

    /**
     * Query text, shown in the header and sent back to SearchActivity when the search box is
     * tapped.
     */
    private String content;
    private SearchResult searchResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_search_result);
    }

    @Override
    protected void initParam() {
	Intent intent = getIntent();
	content = intent.getStringExtra("CONTENT");
	searchResult = (SearchResult) intent.getSerializableExtra("SEARCHRESULT");
	// Sorts the card list in place by SearchCardBean's natural order, so initData adds the card
	// views in that order.
	if (searchResult != null && searchResult.getKainfo() != null) {
	    Collections.sort(searchResult.getKainfo());
	}

    }

    @Override
    protected void initViews() {
	fl_search = (FrameLayout) findViewById(R.id.fl_search);
	iv_yu_yin = (ImageView) findViewById(R.id.iv_yu_yin);
	iv_back = (ImageView) findViewById(R.id.iv_back);
	tv_search_content = (TextView) findViewById(R.id.tv_search_content);
	tv_search_content.setText(content);
	hlv_search_game = (HorizontalListView) findViewById(R.id.hlv_search_game);
	ll_search_history = (LinearLayout) findViewById(R.id.ll_search_history);
    }

    @Override
    protected void initListener() {
	iv_back.setOnClickListener(this);
	fl_search.setOnClickListener(this);
	iv_yu_yin.setOnClickListener(this);

	hlv_search_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's getItem returns the SearchGameBean at this position, so the cast holds.
		SearchGameBean searchGameBean = (SearchGameBean) parent.getItemAtPosition(position);
		HttpRequestData httpRequestData = new HttpRequestData(
			"https://m20.a.cardhub.example/html/gameInfo");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
		httpRequestData.addParam("gid", searchGameBean.getAid());
		httpRequestData.addParam("phoneType", "android");
		// Logged-in users send their uid, token and own usertype; guests send only usertype "app".
		if (App.mUserInfo.isLogin()) {
		    httpRequestData.addParam("uid", App.mUserInfo.getUid());
		    httpRequestData.addParam("token", App.mUserInfo.getToken());
		    httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
		} else {
		    httpRequestData.addParam("usertype", "app");
		}
		// The dialog stays up until handleMsg closes it on the reply or error.
		MyProgressDialog.showDialog(SearchResultActivity.this);
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(),
			SearchResultActivity.GET_GAME_INFO_RESULT);
	    }
	});
    }

    /**
     * Builds one card row from item_home_gift_new: icon, styled title, remaining/total counts and
     * a one-line description.
     */
    private View createCardsView(SearchCardBean searchCardBean) {
	View view = View.inflate(this, R.layout.item_home_gift_new, null);
	TextView tv_gift_title = (TextView) view.findViewById(R.id.tv_gift_title);
	TextView tv_gift_leave_num = (TextView) view.findViewById(R.id.tv_gift_leave_num);
	TextView tv_gift_leave_all = (TextView) view.findViewById(R.id.tv_gift_leave_all);
	TextView tv_gift_info = (TextView) view.findViewById(R.id.tv_gift_info);
	ImageView iv_gift_img = (ImageView) view.findViewById(R.id.iv_gift_img);
	ImageLoader.getInstance().displayImage(searchCardBean.getLitpic(), iv_gift_img,
		ImageUtil.getRoundedOptions(28));

	String attachTitle = searchCardBean.getAttachtitle();
	// All three spans cover the whole title, giving it a dark colour, bold weight and a 15sp size
	// converted to pixels.
	SpannableString spannableString = new SpannableString(attachTitle);
	spannableString.setSpan(new ForegroundColorSpan(0xff2c2c2c), 0, attachTitle.length(),
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, attachTitle.length(),
		Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	spannableString.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(getApplicationContext(),
		15)), 0, attachTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	tv_gift_title.setText(spannableString);
	tv_gift_leave_num.setText(searchCardBean.getSurplus());
	// Total is remaining plus already sent, e.g. surplus "12" and alradySend "88" give "100",
	// shown as "/100" after "12"; both fields must parse as integers.
	String all = (Integer.valueOf(searchCardBean.getSurplus()) + Integer
		.valueOf(searchCardBean.getAlradySend())) + "";
	tv_gift_leave_all.setText("/" + all);
	// Removes "&times;" entity text and turns CRLF breaks into spaces so the description reads as
	// one line.
	String info = searchCardBean.getInfo().replaceAll("&times;", "").replaceAll("\r\n", " ");
	tv_gift_info.setText(info);
	return view;
    }

    @Override
    protected void initData() {
	if (searchResult != null) {
	    // The adapter is set even when the game list is null; getCount then returns 0 and the
	    // strip stays empty.
	    hlv_search_game.setAdapter(new MyGameAdapter(searchResult.getGame()));
	    List<SearchCardBean> cardList = searchResult.getKainfo();
	    if (cardList != null && cardList.size() > 0) {
		for (SearchCardBean searchCardBean : cardList) {
		    View view = createCardsView(searchCardBean);
		    // The card id stored as the tag is read back as the aid in onClick's fl_gift_item
		    // case.
		    view.setTag(searchCardBean.getId());
		    view.setOnClickListener(this);
		    this.ll_search_history.addView(view);

		}
	    }
	}

    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.iv_back:
	    finish();
	    break;
	// Both header actions reopen the search screen and finish this one, so it is not left
	// underneath on the back stack.
	case R.id.iv_yu_yin:
	    Intent intent = new Intent(this, SearchActivity.class);
	    intent.putExtra("OPENYUYIN", true);
	    startActivity(intent);
	    finish();
	    break;
	case R.id.fl_search:
	    Intent intent2 = new Intent(this, SearchActivity.class);
	    intent2.putExtra("CONTENT", content);
	    startActivity(intent2);
	    finish();
	    break;
	case R.id.fl_gift_item:
	    // Tag set in initData from the card's id.
	    String aid = (String) v.getTag();
	    HttpRequestData httpRequestData = new HttpRequestData(
		    "http://m20.a.cardhub.example/lika/getKaInfo");
	    httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
	    httpRequestData.addParam("aid", aid);
	    MyProgressDialog.showDialog(this);
	    HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(),
		    SearchResultActivity.GET_KA_INFO_RESULT);
	    break;
	default:
	    break;
	}

    }

    @Override
    protected void handleMsg(Message msg) {
	// The dialog is closed first, for every message, including errors and unhandled kinds.
	MyProgressDialog.closeDialog();
	switch (msg.what) {
	case HttpRequestUtil.ERROR:
	    NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
	    break;
	case GET_GAME_INFO_RESULT:
	    HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
	    // A null parse result is ignored; ret 0 opens the game detail, any other value shows the
	    // server's message.
	    GameInfoResult gameInfoResult = JsonUtil.fromJson(httpRequestData.getResult(),
		    GameInfoResult.class);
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
	case GET_KA_INFO_RESULT:
	    HttpRequestData kaInfoRequestData = (HttpRequestData) msg.obj;
	    KaInfoResult kaInfoResult = JsonUtil.fromJson(kaInfoRequestData.getResult(), KaInfoResult.class);
	    if (kaInfoResult != null) {
		Intent intentKaInfo = new Intent(this, CardDetailActivity.class);
		intentKaInfo.putExtra("KaInfoResult", kaInfoResult);
		intentKaInfo.putExtra("IsFromGame", false);
		// The aid is recovered from the request's own parameter map, since the reply message
		// carries the request object.
		String aid = kaInfoRequestData.getParamMap().get("aid");
		intentKaInfo.putExtra("aid", aid);
		startActivity(intentKaInfo);
	    }
	    break;

	default:
	    break;
	}

    }

    /**
     * Feeds the horizontal game strip; getCount treats a null list as empty.
     */
    private class MyGameAdapter extends BaseAdapter {

	private List<SearchGameBean> gameList;

	public MyGameAdapter(List<SearchGameBean> gameList) {
	    this.gameList = gameList;
	}

	@Override
	public int getCount() {
	    return gameList != null ? gameList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
	    return gameList.get(position);
	}

	@Override
	public long getItemId(int position) {
	    return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // Reuses a recycled row and its cached child views through the ViewHolder stored as the
	    // row's tag.
	    ViewHolder viewHolder = null;
	    if (convertView == null) {
		convertView = View.inflate(SearchResultActivity.this,
			R.layout.item_search_result_game, null);
		viewHolder = new ViewHolder();
		viewHolder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
		viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
		convertView.setTag(viewHolder);
	    } else {
		viewHolder = (ViewHolder) convertView.getTag();
	    }
	    SearchGameBean searchGameBean = gameList.get(position);
	    ImageLoader.getInstance().displayImage(searchGameBean.getLitpic(), viewHolder.iv_img,
		    ImageUtil.getRoundedOptions(100));
	    viewHolder.tv_name.setText(searchGameBean.getName());
	    return convertView;
	}

	private class ViewHolder {
	    private ImageView iv_img;
	    private TextView tv_name;
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// Page start here pairs with the page end in onPause so the analytics agent can time this
	// screen.
	MobclickAgent.onPageStart("\u641c\u7d22\u7ed3\u679c\u9875");
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("\u641c\u7d22\u7ed3\u679c\u9875");
	MobclickAgent.onPause(this);
    }
}
