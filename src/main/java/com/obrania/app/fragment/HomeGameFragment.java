/*
 * Shows the home screen's game list and sends the user on to game details, gift card details or
 * the installed game itself. initData asks the server for the list, sending the gids stored
 * locally, and handleMsg merges the reply with local records into phoneGameBeanList, which
 * GameAdapter draws. Row clicks, start-button clicks and gift clicks all send requests through
 * HttpRequestUtil.getData with getHandler(), and the replies come back to handleMsg keyed by the
 * request codes below. Each list reply also brings the push tags in line with the gids on show.
 */
package com.obrania.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.obrania.app.App;
import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.activity.CardDetailActivity;
import com.obrania.app.activity.GameDetailActivity;
import com.obrania.app.bean.GameBean;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.GetListResult;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.app.bean.PhoneGameBean;
import com.obrania.app.db.AppDB;
import com.obrania.app.service.FloatingWindowService;
import com.obrania.util.AppUtil;
import com.obrania.util.CommonUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.LogUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.MyProgressDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页-游戏
 */
public class HomeGameFragment extends BaseFragment {

	/**
	 * Request codes passed to HttpRequestUtil.getData; handleMsg matches them against msg.what to
	 * tell which reply arrived.
	 */
	private static final int GET_LIST_RESULT = 1000;
	private static final int GET_GAME_INFO_RESULT = 1001;

	private static final int GET_KA_INFO_RESULT = 1002;

	private ListView lv_game;
	private TextView tv_my_game;

	private GameAdapter gameAdapter;

	/**
	 * Backing data for GameAdapter, rebuilt in place on each successful list reply. onDestroy
	 * nulls it, which is why refreshRedDot checks for null.
	 */
	private List<PhoneGameBean> phoneGameBeanList;

	private AppDB appDB;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, container, R.layout.fragment_home_game);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("HomeGameFragment onDestroy");
		gameAdapter = null;
		phoneGameBeanList = null;
		lv_game = null;
		tv_my_game = null;
		appDB = null;

	}

	@Override
	protected void initParam() {
		LogUtil.d("HomeGameFragment onCreateView");
		phoneGameBeanList = new ArrayList<PhoneGameBean>();
		// Built from the application context, so the database helper does not hold on to the
		// activity.
		appDB = new AppDB(getActivity().getApplicationContext());
	}

	@Override
	protected void initViews(View view) {
		lv_game = (ListView) view.findViewById(R.id.lv_game);
		tv_my_game = (TextView) view.findViewById(R.id.tv_my_game);
		// The header is added as not selectable, so tapping it never reaches the item click
		// listener. It also shifts the list positions by one.
		View view_head = View.inflate(getActivity(), R.layout.item_listview_head, null);
		view_head.setClickable(false);
		lv_game.addHeaderView(view_head, null, false);
		// The ListView shows this view whenever the adapter count is zero.
		lv_game.setEmptyView(view.findViewById(R.id.rl_list_empty));
		gameAdapter = new GameAdapter();
		lv_game.setAdapter(gameAdapter);
	}

	@Override
	protected void initListener() {
		lv_game.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes through the header-wrapped adapter, so position 1 maps to
				// index 0 of phoneGameBeanList. Calling phoneGameBeanList.get(position) here would
				// be off by one.
				PhoneGameBean phoneGameBean = (PhoneGameBean) parent.getItemAtPosition(position);
				// Rows with an empty gid cannot be looked up on the server, so the click does
				// nothing for them.
				if (!TextUtils.isEmpty(phoneGameBean.getGid())) {
					HttpRequestData httpRequestData = new HttpRequestData("https://m20.a.gamehub.example/html/gameInfo");
					httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
					httpRequestData.addParam("gid", phoneGameBean.getGid());
					httpRequestData.addParam("phoneType", "android");
					if (App.mUserInfo.isLogin()) {
						httpRequestData.addParam("uid", App.mUserInfo.getUid());
						httpRequestData.addParam("token", App.mUserInfo.getToken());
						httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
					} else {
						httpRequestData.addParam("usertype", "app");
					}
					MyProgressDialog.showDialog(getActivity());
					HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_GAME_INFO_RESULT);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// Each locally stored gid is parsed to an Integer and sent as a JSON array, so gids "101"
		// and "205" become "[101,205]".
		ArrayList<GameBean> gameBeanList = appDB.selectAllGameWeb();
		ArrayList<Integer> gidList = new ArrayList<>();
		if (gameBeanList != null) {
			for (GameBean gameBean : gameBeanList) {
				gidList.add(Integer.valueOf(gameBean.getGid()));
			}
		}
		HttpRequestData httpRequestData = new HttpRequestData("https://m20.a.gamehub.example/gameinfo/getList");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
		httpRequestData.addParam("gameList", new Gson().toJson(gidList));
		// An empty or "app" usertype is sent as anonymous, without uid or token. The click
		// requests decide this with isLogin() instead.
		if (TextUtils.isEmpty(App.mUserInfo.getUsertype()) || TextUtils.equals("app", App.mUserInfo.getUsertype())) {
			httpRequestData.addParam("usertype", "app");
		} else {
			httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
			httpRequestData.addParam("uid", App.mUserInfo.getUid());
			httpRequestData.addParam("token", App.mUserInfo.getToken());
		}
		// handleMsg closes this dialog first, whatever reply comes back.
		MyProgressDialog.showDialog(getActivity());
		HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_LIST_RESULT);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Matches on gid only, using TextUtils.equals, so two null gids count as equal.
	 */
	private boolean isInPhoneGameBeanList(PhoneGameBean phoneGameBean) {
		for (PhoneGameBean pg : phoneGameBeanList) {
			if (TextUtils.equals(pg.getGid(), phoneGameBean.getGid())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Looks up the package name by MD5 first and falls back to the game name if nothing is found.
	 * With an empty MD5 it goes straight to the name, and with both empty it returns null.
	 */
	private String findPackageName(String packageNameMd5, String gameName) {
		String packageName = null;
		if (TextUtils.isEmpty(packageNameMd5)) {
			if (!TextUtils.isEmpty(gameName)) {
				packageName = appDB.getPackageNameByName(gameName);
			}
		} else {
			packageName = appDB.getPackageNameByMd5(packageNameMd5);
			if (TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(gameName)) {
				packageName = appDB.getPackageNameByName(gameName);
			}
		}
		return packageName;
	}

	private boolean isInStringList(String str, List<String> list) {
		for (String s : list) {
			if (TextUtils.equals(str, s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The adapter is also the click listener for the start button and the gift frame in every row.
	 * Those clicks get their data from view tags that getView writes for the row's current item.
	 */
	private class GameAdapter extends BaseAdapter implements View.OnClickListener {

		public int getCount() {
			return phoneGameBeanList.size();
		}

		public Object getItem(int position) {
			return phoneGameBeanList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			// Rows are inflated once and then reused through the ViewHolder tag, so every field
			// set below must be reset on each call.
			if (convertView == null) {
				view = View.inflate(getActivity(), R.layout.item_game, null);
				holder = new ViewHolder();
				holder.tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
				holder.tv_game_type = (TextView) view.findViewById(R.id.tv_game_type);
				holder.tv_game_start = (TextView) view.findViewById(R.id.tv_game_start);
				holder.tv_game_size = (TextView) view.findViewById(R.id.tv_game_size);
				holder.iv_game_logo = (ImageView) view.findViewById(R.id.iv_game_logo);
				holder.fl_game_gift = (FrameLayout) view.findViewById(R.id.fl_game_gift);
				holder.view_red_dot = view.findViewById(R.id.view_red_dot);
				holder.tv_game_start.setOnClickListener(this);
				holder.fl_game_gift.setOnClickListener(this);
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			PhoneGameBean phoneGameBean = phoneGameBeanList.get(position);
			ImageLoader.getInstance().displayImage(phoneGameBean.getLitpic(), holder.iv_game_logo, ImageUtil.getRoundedOptions(28));
			holder.tv_game_name.setText(phoneGameBean.getName());
			holder.tv_game_type.setText(phoneGameBean.getGameType());
			String packageName = findPackageName(phoneGameBean.getPackageName(), phoneGameBean.getName());
			// Cleared first because a reused row may still show the version of the game it held
			// before.
			holder.tv_game_size.setText("");
			if (!TextUtils.isEmpty(packageName)) {
				// The package name stored here is what onClick launches. Rows without a found
				// package hide the button.
				holder.tv_game_start.setTag(packageName);
				holder.tv_game_start.setVisibility(View.VISIBLE);
				String versionName = appDB.getVersionNameByPackageName(packageName);
				if (!TextUtils.isEmpty(versionName)) {
					holder.tv_game_size.setText("版本:" + versionName);
				}
			} else {
				holder.tv_game_start.setVisibility(View.INVISIBLE);
			}
			// A gift flag of "1" shows the gift frame. Exactly one of the kid and gid tags is
			// filled: the kid when a red dot is pending, otherwise the gid.
			if (TextUtils.equals(phoneGameBean.getIs_lika(), "1")) {
				holder.fl_game_gift.setVisibility(View.VISIBLE);
				String kid = appDB.isShowRedDots(phoneGameBean.getGid());
				if (!TextUtils.isEmpty(kid)) {
					holder.view_red_dot.setVisibility(View.VISIBLE);
					holder.fl_game_gift.setTag(R.id.kid, kid);
					holder.fl_game_gift.setTag(R.id.gid, "");
				} else {
					holder.view_red_dot.setVisibility(View.GONE);
					holder.fl_game_gift.setTag(R.id.kid, "");
					holder.fl_game_gift.setTag(R.id.gid, phoneGameBean.getGid());
				}
			} else if (TextUtils.equals(phoneGameBean.getIs_lika(), "0")) {
				holder.fl_game_gift.setVisibility(View.INVISIBLE);
			}
			return view;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_game_start:
				String packageName = (String) v.getTag();
				if (!TextUtils.isEmpty(packageName)) {
					// The preference defaults to true, so the floating window service starts
					// unless the user turned it off.
					boolean isFloatWindowOn = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("float_window_on_off", true);
					if (isFloatWindowOn) {
						getActivity().startService(new Intent(getActivity().getApplicationContext(), FloatingWindowService.class));
					}
					CommonUtil.startApp(getActivity(), packageName);
				}
				break;
			case R.id.fl_game_gift:
				String kid = (String) v.getTag(R.id.kid);
				String gid = (String) v.getTag(R.id.gid);
				// Pending red dot path: the dot record is deleted before the card request is sent,
				// so the later redraw in refreshRedDot shows the dot gone.
				if (!TextUtils.isEmpty(kid) && TextUtils.isEmpty(gid)) {
					appDB.delRedDots(kid);
					HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.gamehub.example/lika/getKaInfo");
					httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
					httpRequestData.addParam("aid", kid);
					MyProgressDialog.showDialog(getActivity());
					HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_KA_INFO_RESULT);
				} else if (TextUtils.isEmpty(kid) && !TextUtils.isEmpty(gid)) {
					HttpRequestData httpRequestData = new HttpRequestData("https://m20.a.gamehub.example/html/gameInfo");
					httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
					httpRequestData.addParam("gid", gid);
					httpRequestData.addParam("phoneType", "android");
					if (App.mUserInfo.isLogin()) {
						httpRequestData.addParam("uid", App.mUserInfo.getUid());
						httpRequestData.addParam("token", App.mUserInfo.getToken());
						httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
					} else {
						httpRequestData.addParam("usertype", "app");
					}
					MyProgressDialog.showDialog(getActivity());
					HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_GAME_INFO_RESULT);
				}
				break;
			}
		}

		private class ViewHolder {
			TextView tv_game_name;
			TextView tv_game_type;
			TextView tv_game_start;
			TextView tv_game_size;
			ImageView iv_game_logo;
			FrameLayout fl_game_gift;
			View view_red_dot;
		}
	}

	/**
	 * The dialog is closed before the isAdded check, so it is not left open when the fragment is
	 * detached. A detached fragment ignores the reply.
	 */
	protected void handleMsg(Message msg) {
		MyProgressDialog.closeDialog();
		if (!isAdded()) {
			return;
		}
		switch (msg.what) {
		case GET_LIST_RESULT:
			HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
			// If parsing returns null, nothing happens and the list stays as it was.
			GetListResult getListResult = JsonUtil.fromJson(httpRequestData.getResult(), GetListResult.class);
			if (getListResult != null) {
				if (getListResult.getRet() == 0) {
					ArrayList<GameBean> game360List = appDB.selectAllGame360();
					List<PhoneGameBean> phoneGameList = getListResult.getPhone_game();
					List<PhoneGameBean> userGameList = getListResult.getUser_game();
					// Merge order: the server's phone games, then local records (minus the
					// excluded game type, with the gift flag set to "0"), then user games whose
					// gid is not yet listed. For example, phone [A], local [B] and user [A, C]
					// give [A, B, C]. Local records themselves are not checked against earlier
					// entries.
					phoneGameBeanList.clear();
					if (phoneGameList != null) {
						phoneGameBeanList.addAll(phoneGameList);
					}
					if (game360List != null && game360List.size() > 0) {
						for (GameBean g : game360List) {
							if (!TextUtils.equals(g.getGameType(), "模拟辅助")) {
								PhoneGameBean phoneGameBean = new PhoneGameBean();
								phoneGameBean.setApkSize(g.getApkSize());
								phoneGameBean.setGameType(g.getGameType());
								phoneGameBean.setGid(g.getGid());
								phoneGameBean.setIs_lika("0");
								phoneGameBean.setLitpic(g.getLitpic());
								phoneGameBean.setName(g.getName());
								phoneGameBean.setPackageName(g.getPackageName());
								phoneGameBeanList.add(phoneGameBean);
							}
						}
					}
					if (userGameList != null && userGameList.size() > 0) {
						for (PhoneGameBean phoneGameBean : userGameList) {
							if (!isInPhoneGameBeanList(phoneGameBean)) {
								phoneGameBeanList.add(phoneGameBean);
							}
						}
					}
					if (phoneGameBeanList.size() > 0) {
						tv_my_game.setVisibility(View.VISIBLE);
					} else {
						tv_my_game.setVisibility(View.INVISIBLE);
					}
					// Only gids exactly nine characters long become push tags. If the stored tags
					// are {X, Y} and the listed gids are {Y, Z}, then Z is added and X is deleted.
					List<String> tagsInDBList = appDB.getTags();
					ArrayList<String> tagsAllList = new ArrayList<String>();
					ArrayList<String> tagsAddList = new ArrayList<String>();
					ArrayList<String> tagsDelList = new ArrayList<String>();
					for (PhoneGameBean phoneGameBean : phoneGameBeanList) {
						if (phoneGameBean.getGid().length() == 9) {
							tagsAllList.add(phoneGameBean.getGid());
							if (!isInStringList(phoneGameBean.getGid(), tagsInDBList)) {
								tagsAddList.add(phoneGameBean.getGid());
							}
						}
					}
					for (String tag : tagsInDBList) {
						if (!isInStringList(tag, tagsAllList)) {
							tagsDelList.add(tag);
						}
					}
					PushManager.setTags(getActivity().getApplicationContext(), tagsAddList);
					PushManager.delTags(getActivity().getApplicationContext(), tagsDelList);
					// Redrawn only after all merging, so the adapter never draws a half-built
					// list.
					gameAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToastShort(getActivity().getApplicationContext(), getListResult.getMsg());
				}
			}
			break;
		case GET_GAME_INFO_RESULT:
			HttpRequestData gameInfoRequestData = (HttpRequestData) msg.obj;
			GameInfoResult gameInfoResult = JsonUtil.fromJson(gameInfoRequestData.getResult(), GameInfoResult.class);
			if (gameInfoResult != null) {
				// A ret of 0 opens the detail screen with the whole parsed result. Any other value
				// shows the server's message.
				if (gameInfoResult.getRet() == 0) {
					Intent intent = new Intent(getActivity(), GameDetailActivity.class);
					intent.putExtra("GameInfoResult", gameInfoResult);
					getActivity().startActivity(intent);
				} else {
					ToastUtil.showToastShort(getActivity().getApplicationContext(), gameInfoResult.getMsg());
				}
			}
			break;
		case GET_KA_INFO_RESULT:
			HttpRequestData kaInfoRequestData = (HttpRequestData) msg.obj;
			KaInfoResult kaInfoResult = JsonUtil.fromJson(kaInfoRequestData.getResult(), KaInfoResult.class);
			if (kaInfoResult != null) {
				Intent intent = new Intent(getActivity(), CardDetailActivity.class);
				intent.putExtra("KaInfoResult", kaInfoResult);
				intent.putExtra("IsFromGame", false);
				// The aid is read back from the request's own parameters, since the reply is not
				// shown to carry it.
				intent.putExtra("aid", kaInfoRequestData.getParamMap().get("aid"));
				getActivity().startActivity(intent);
				// Redraws the rows so the red dot deleted in onClick disappears.
				refreshRedDot();
			}
			break;
		case HttpRequestUtil.ERROR:
			// request failed
			NetUtil.handException(getActivity().getApplicationContext(), (Exception) msg.obj);
			break;
		}
	}

	/**
	 * Public, and safe to call after onDestroy or before any data loads: it does nothing when the
	 * list is empty or the adapter is gone.
	 */
	public void refreshRedDot() {
		if (phoneGameBeanList != null && phoneGameBeanList.size() > 0 && gameAdapter != null) {
			gameAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the analytics page session covers only the time this
		// page is in the foreground.
		MobclickAgent.onPageStart("主页-游戏");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("主页-游戏");
	}
}
