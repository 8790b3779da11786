/*
 * Shows one game's gift-code (ka) list, with its logo, name and two counts, and lets the user
 * follow or unfollow the game. A GameInfoResult handed in through setGameInfoResult is the single
 * shared state: the view setup, the header counts, the list adapter and the follow button all read
 * it, and a follow change writes the new focus back into it. Clicks fire asynchronous HTTP
 * requests tagged with a request code and the fragment's handler, and handleMsg dispatches the
 * replies by that code. A reply either updates the follow button or opens the gift detail screen.
 */
package com.obrania.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.activity.CardDetailActivity;
import com.obrania.app.activity.LoginUserActivity;
import com.obrania.app.bean.BaseResult;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.GameKaBean;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.util.AppUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 游戏专区中的游戏礼包模块页面
 */
public class GiftFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private TextView tv_focus_game;
	private TextView tv_game_name;//游戏名称
	private TextView tv_game_gift_ling_num;//领取次数
	private TextView tv_game_gift_category_num;//礼包种类
	private ImageView iv_game_logo;//游戏logo
	private ListView lv_game_gift;
	/**
	 * Request codes passed to HttpRequestUtil.getData and matched again in handleMsg. Each must
	 * differ from the others and from HttpRequestUtil.ERROR.
	 */
	private static final int GAME_FOCUS_RESULT = 1001;
	private static final int GAME_UN_FOCUS_RESULT = 1002;
	private static final int GET_KA_INFO_RESULT = 1000;
	/**
	 * Must be set before the view is built, because initViews and initData dereference it straight
	 * away. Its focus value is kept in step with the button after each successful follow or
	 * unfollow.
	 */
	private GameInfoResult gameInfoResult;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return init(inflater, container, R.layout.fragment_gift);
	}

	@Override
	protected void initParam() {
		
	}

	@Override
	protected void initViews(View view) {
		iv_game_logo = (ImageView) view.findViewById(R.id.iv_game_logo);
		tv_focus_game = (TextView) view.findViewById(R.id.tv_focus_game);
		// The button's tag is the follow state that onClick reads: "0" for not followed, "1" for
		// followed. Any other focus value sets no tag, so a logged-in click sends no request.
		if(gameInfoResult.getFocus() == 0){
			tv_focus_game.setText("+ 关注游戏");
			tv_focus_game.setTag("0");
		}else if(gameInfoResult.getFocus() == 1){
			tv_focus_game.setText("√ 已关注");
			tv_focus_game.setTag("1");
		}
		tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
		tv_game_gift_ling_num = (TextView) view.findViewById(R.id.tv_game_gift_ling_num);
		tv_game_gift_category_num = (TextView) view.findViewById(R.id.tv_game_gift_category_num);
		lv_game_gift = (ListView) view.findViewById(R.id.lv_game_gift);
		View view_head = View.inflate(getActivity(), R.layout.item_listview_head, null);
		view_head.setClickable(false);
		// Passing false for isSelectable makes the header unclickable. ListView then counts it as
		// position 0, which shifts every gift row down by one.
		lv_game_gift.addHeaderView(view_head, null, false);
	}

	@Override
	protected void initListener() {
		tv_focus_game.setOnClickListener(this);
		lv_game_gift.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		ImageLoader.getInstance().displayImage(gameInfoResult.getLitpic(), iv_game_logo, ImageUtil.getRoundedOptions(28));
		tv_game_name.setText(gameInfoResult.getName());
		// This uses the same null check as GiftAdapter.getCount, so the category count always
		// equals the number of rows shown. Both counts read "0" when there is no ka data.
		if((gameInfoResult.getKa() != null) && (gameInfoResult.getKa().getList() != null)){
			tv_game_gift_ling_num.setText(gameInfoResult.getKa().getSum());
			tv_game_gift_category_num.setText(gameInfoResult.getKa().getList().size() + "");
		}else{
			tv_game_gift_ling_num.setText("0");
			tv_game_gift_category_num.setText("0");
		}
		lv_game_gift.setAdapter(new GiftAdapter());
	}
	
	/**
	 * Only stores the reference. Call it before the fragment's views are created.
	 */
	public void setGameInfoResult(GameInfoResult gameInfoResult) {
		this.gameInfoResult = gameInfoResult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//点击关注或者取消关注游戏按钮
		case R.id.tv_focus_game:
			// An empty user type or the value "app" counts as not logged in. The user is sent to
			// the login screen and no request is made.
			if(TextUtils.isEmpty(App.mUserInfo.getUsertype()) || (TextUtils.equals("app", App.mUserInfo.getUsertype()))){
				ToastUtil.showToastShort(getActivity().getApplicationContext(), "请先登录后关注游戏");
				getActivity().startActivity(new Intent(getActivity(), LoginUserActivity.class));
				break;
			}
			// The tag decides which endpoint is called. Both requests send the same parameters and
			// differ only in URL and request code.
			String str = (String) v.getTag();
			if(TextUtils.equals("0", str)){
				HttpRequestData httpRequestData = new HttpRequestData("https://api.gamebox.example/html/gameFocus");
				httpRequestData.addParam("gid", gameInfoResult.getId());
				httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
				httpRequestData.addParam("uid", App.mUserInfo.getUid());
				httpRequestData.addParam("token", App.mUserInfo.getToken());
				httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
				// The dialog stays up until handleMsg receives the reply or an error.
				MyProgressDialog.showDialog(getActivity());
				HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GAME_FOCUS_RESULT);
			}else if(TextUtils.equals("1", str)){
				HttpRequestData httpRequestData = new HttpRequestData("https://api.gamebox.example/html/UNgameFocus");
				httpRequestData.addParam("gid", gameInfoResult.getId());
				httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
				httpRequestData.addParam("uid", App.mUserInfo.getUid());
				httpRequestData.addParam("token", App.mUserInfo.getToken());
				httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
				MyProgressDialog.showDialog(getActivity());
				HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GAME_UN_FOCUS_RESULT);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		// The dialog is closed before any branch, so errors and unknown codes dismiss it too.
		MyProgressDialog.closeDialog();
		switch (msg.what) {
		case HttpRequestUtil.ERROR:
			NetUtil.handException(getActivity().getApplicationContext(), (Exception)msg.obj);
			break;
		// The detail screen opens only if the reply parses. A null parse result does nothing.
		case GET_KA_INFO_RESULT:
			HttpRequestData hrdKaInfo = (HttpRequestData) msg.obj;
			KaInfoResult kaInfoResult = JsonUtil.fromJson(hrdKaInfo.getResult(), KaInfoResult.class);
			if (kaInfoResult != null) {
				Intent intent = new Intent(getActivity(),CardDetailActivity.class);
				intent.putExtra("KaInfoResult", kaInfoResult);
				intent.putExtra("IsFromGame", true);
				// The aid is read back from the original request's parameters, so the detail
				// screen gets the same id that was queried.
				intent.putExtra("aid", hrdKaInfo.getParamMap().get("aid"));
				startActivity(intent);
			}
			break;
		case GAME_FOCUS_RESULT:
			HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
			BaseResult baseResult = JsonUtil.fromJson(httpRequestData.getResult(), BaseResult.class);
			// A null parse leaves the button unchanged and shows nothing. Only a ret of 0 flips
			// the local focus, text and tag. Any other ret shows the server message.
			if(baseResult != null){
				if(baseResult.getRet() == 0){
					gameInfoResult.setFocus(1);
					tv_focus_game.setText("√ 已关注");
					tv_focus_game.setTag("1");
					ToastUtil.showToastShort(getActivity().getApplicationContext(), baseResult.getMsg());
				}else{
					ToastUtil.showToastShort(getActivity().getApplicationContext(), baseResult.getMsg());
				}
			}
			break;
		case GAME_UN_FOCUS_RESULT:
			// These reuse the locals declared in the previous case, because all cases of a switch
			// share one scope.
			httpRequestData = (HttpRequestData) msg.obj;
			baseResult = JsonUtil.fromJson(httpRequestData.getResult(), BaseResult.class);
			if(baseResult != null){
				if(baseResult.getRet() == 0){
					gameInfoResult.setFocus(0);
					tv_focus_game.setText("+ 关注游戏");
					tv_focus_game.setTag("0");
					ToastUtil.showToastShort(getActivity().getApplicationContext(), baseResult.getMsg());
				}else{
					ToastUtil.showToastShort(getActivity().getApplicationContext(), baseResult.getMsg());
				}
			}
			break;
		default:
			break;
		}
	}
	
	private class GiftAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ((gameInfoResult.getKa() != null) && (gameInfoResult.getKa().getList() != null)) ? gameInfoResult.getKa().getList().size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Only valid for positions below getCount, which the ListView ensures. The list itself
			// must be non-null here.
			return gameInfoResult.getKa().getList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.item_game_gift, null);
				holder = new ViewHolder();
				holder.tv_gift_title = (TextView) convertView.findViewById(R.id.tv_gift_title);
				holder.tv_gift_leave_num = (TextView) convertView.findViewById(R.id.tv_gift_leave_num);
				holder.tv_gift_leave_all = (TextView) convertView.findViewById(R.id.tv_gift_leave_all);
				holder.tv_gift_info = (TextView) convertView.findViewById(R.id.tv_gift_info);
				holder.tv_no_left = (TextView) convertView.findViewById(R.id.tv_no_left);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			GameKaBean gameKaBean = gameInfoResult.getKa().getList().get(position);
			String giftTitle = gameKaBean.getTitle();
			String gameTitle = gameInfoResult.getName();
			// 标题以游戏名开头，游戏名部分单独加粗显示
			if(giftTitle.startsWith(gameTitle)){
				giftTitle = gameTitle + " " + " " + giftTitle.substring(gameTitle.length());
			}else{
				giftTitle = gameTitle + " " + " " + giftTitle;
			}
			SpannableString titleSpannableString = new SpannableString(giftTitle);
			// The span end is the game name's length, so only the prepended name is styled, never
			// the rest of the title.
			titleSpannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, gameTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			titleSpannableString.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(getActivity(), 16)), 0, gameTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_gift_title.setText(titleSpannableString);
			holder.tv_gift_leave_num.setText(gameKaBean.getSurplus());
			// The total is the remaining count plus the count already sent. For example, "5" and
			// "15" display "/20". Both strings must parse as integers.
			int allNum = Integer.valueOf(gameKaBean.getSurplus()) + Integer.valueOf(gameKaBean.getAlreadySend());
			holder.tv_gift_leave_all.setText("/" + allNum);
			holder.tv_gift_info.setText(gameKaBean.getInfo());
			// The sold-out marker is shown only when the remaining string is exactly "0".
			// INVISIBLE keeps its layout space so rows don't shift.
			if(TextUtils.equals(gameKaBean.getSurplus(), "0")){
				holder.tv_no_left.setVisibility(View.VISIBLE);
			}else{
				holder.tv_no_left.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
		private class ViewHolder{
			TextView tv_gift_title;
			TextView tv_gift_leave_num;
			TextView tv_gift_leave_all;
			TextView tv_gift_info;
			TextView tv_no_left;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItemAtPosition goes through the ListView's header-aware wrapping, so the position
		// here maps to the right GameKaBean despite the header row.
		GameKaBean gameKaBean = (GameKaBean) parent.getItemAtPosition(position);
		HttpRequestData httpRequestData = new HttpRequestData("http://api.gamebox.example/lika/getKaInfo");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
		httpRequestData.addParam("aid", gameKaBean.getKid());
		MyProgressDialog.showDialog(getActivity());
		HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_KA_INFO_RESULT);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics page timing. It pairs with onPageEnd in onPause under the same page
		// name.
		MobclickAgent.onPageStart("游戏专区页-礼包");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏专区页-礼包");
	}
}
