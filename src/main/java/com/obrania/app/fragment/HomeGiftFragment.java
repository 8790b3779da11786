/*
 * Builds a gift home screen from one init request: an endlessly paging image carousel, a
 * horizontal row of top gift cards, and a vertical list of new gift cards, stacked as three rows
 * of a pull-to-refresh list. Network calls go through HttpRequestUtil with a request code, and
 * their results come back to handleMsg, which parses the JSON and either rebuilds the screen or
 * opens a detail, web, ad or download screen. A background timer posts a tick every eight seconds
 * that advances the carousel on the handler thread. The parsed init result is kept in a field so
 * later initData calls rebuild views without another request.
 */
package com.obrania.app.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.activity.AdPageActivity;
import com.obrania.app.activity.CardDetailActivity;
import com.obrania.app.activity.GameDetailActivity;
import com.obrania.app.activity.WebViewActivity;
import com.obrania.app.bean.AdPageResult;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.HomeCardBean;
import com.obrania.app.bean.HomeImgBean;
import com.obrania.app.bean.HomeInfoResult;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.util.AppUtil;
import com.obrania.util.CommonUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.NetUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ToastUtil;
import com.obrania.view.AutoImageView;
import com.obrania.view.AutoViewPager;
import com.obrania.view.HorizontalListView;
import com.obrania.view.MyProgressDialog;
import com.obrania.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for carousel paging, top-row item clicks and list refresh, so all of
 * those callbacks share the fields below.
 */
public class HomeGiftFragment extends BaseFragment implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/**
	 * Request codes passed to HttpRequestUtil and matched in handleMsg, plus the carousel timer
	 * tick code; each must stay distinct from HttpRequestUtil.ERROR.
	 */
	private static final int AD_DOWNLOAD_RESULT = 1003;
	private static final int GET_GAME_INFO_RESULT = 1002;
	private static final int GET_KA_INFO_RESULT = 1001;// 领取卡密
	private static final int INIT_RESULT = 1000;
	private static final int NEXT_IMG_WHAT = 2000;// 轮播图
	private AutoViewPager avp_home_img;
	/**
	 * Virtual pager position of the carousel; MyPagerAdapter's constructor resets it to image
	 * count times 100 before it is first used.
	 */
	private int currentImgItem = 100;
	/**
	 * One indicator dot per carousel image, in the same order as the images, so a list index picks
	 * both the image and its dot.
	 */
	private List<ImageView> dotImageViewList;
	/**
	 * Last parsed init result; while it stays non-null, initData reuses it instead of fetching
	 * again.
	 */
	private HomeInfoResult homeInfoResult;
	private LinearLayout ll_home_dots;
	private Timer timer;
	private TimerTask timerTask;
	private TextView tv_home_img;
	/**
	 * The three header views shown as rows 0, 1 and 2 of xlv_home by MyHomeInfoAdapter.
	 */
	private View view_imgs;
	private View view_news;
	private View view_tops;
	private XListView xlv_home;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return init(inflater, container, R.layout.fragment_home_gift);
	}

	@Override
	protected void initParam() {
		// The timer runs on its own daemon thread, so the task only posts a message and the pager
		// is moved in handleMsg on the handler thread.
		timer = new Timer(true);
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Ticks are skipped until the first init result has built the carousel, and after
				// clearMemory has nulled the pager.
				if (homeInfoResult != null && avp_home_img != null) {
					getHandler().sendEmptyMessage(NEXT_IMG_WHAT);// 轮播图
				}
			}
		};
		// First tick after 8000 ms, then every 8000 ms; the carousel advances one page per tick.
		timer.scheduleAtFixedRate(timerTask, 8000, 8000);
	}

	@Override
	protected void initViews(View view) {
		xlv_home = (XListView) view.findViewById(R.id.xlv_home);
	}

	@Override
	protected void initListener() {
		xlv_home.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		// A kept fragment instance whose view is recreated already has data, so only the views are
		// rebuilt.
		if (homeInfoResult == null) {
			HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.giftserver.example/init");
			httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
			MyProgressDialog.showDialog(getActivity());
			// The response arrives in handleMsg as INIT_RESULT, or as ERROR on failure; the
			// progress dialog is closed there.
			HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), INIT_RESULT);
		} else {
			handleHomeInfoResult();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The timer is cancelled before the fields are nulled so no further ticks are scheduled
		// against a destroyed view.
		timer.cancel();
		clearMemory();
	}

	@Override
	public void onRefresh() {
		// Same init request as initData but without the progress dialog; the list's refresh header
		// shows progress until onLoad stops it.
		HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.giftserver.example/init");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
		HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), INIT_RESULT);
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Ends the pull-to-refresh state and stamps the header with the current hour and minute;
	 * called after success, after failure and when parsing fails.
	 */
	private void onLoad() {
		xlv_home.stopRefresh();
		xlv_home.setRefreshTime(StringUtil.date2Str(new Date(),"HH:mm"));
	}

	/**
	 * Drops view and timer references after destroy; the timer task and NEXT_IMG_WHAT handling
	 * check avp_home_img for null.
	 */
	private void clearMemory() {
		xlv_home = null;
		view_imgs = null;
		avp_home_img = null;
		tv_home_img = null;
		ll_home_dots = null;
		dotImageViewList = null;
		view_tops = null;
		view_news = null;
		timer = null;
		timerTask = null;
	}

	/**
	 * Inflates one new-gift row: rounded icon, game name styled ahead of the gift title, remaining
	 * count over total, and cleaned description.
	 */
	private View createNewsView(HomeCardBean homeCardBean) {
		View view = View.inflate(getActivity(), R.layout.item_home_gift_new, null);

		TextView tv_gift_title = (TextView) view.findViewById(R.id.tv_gift_title);
		TextView tv_gift_leave_num = (TextView) view.findViewById(R.id.tv_gift_leave_num);
		TextView tv_gift_leave_all = (TextView) view.findViewById(R.id.tv_gift_leave_all);
		TextView tv_gift_info = (TextView) view.findViewById(R.id.tv_gift_info);
		ImageView iv_gift_img = (ImageView) view.findViewById(R.id.iv_gift_img);

		ImageLoader.getInstance().displayImage(homeCardBean.getLitpic(), iv_gift_img, ImageUtil.getRoundedOptions(28));
		String gameName = homeCardBean.getGamename();
		SpannableString spannableString = new SpannableString(gameName + "  " + homeCardBean.getTitle());
		// The three spans cover only the game name, indices 0 up to its length; the two spaces and
		// the title keep the default style.
		spannableString.setSpan(new ForegroundColorSpan(0xff2c2c2c), 0, gameName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色
		spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, gameName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 加粗
		spannableString.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(getActivity(), 15)), 0, gameName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体大小
		tv_gift_title.setText(spannableString);

		tv_gift_leave_num.setText(homeCardBean.getSurplus());
		// Total is remaining plus already sent, both parsed from strings; for example surplus "12"
		// and sent "88" give "/100". A non-numeric value throws NumberFormatException.
		String all = (Integer.valueOf(homeCardBean.getSurplus()) + Integer.valueOf(homeCardBean.getAlradySend())) + "";
		tv_gift_leave_all.setText("/" + all);
		// Strips the literal "&times;" entity and turns CRLF line breaks into spaces so the
		// description reads as one line.
		String info = homeCardBean.getInfo().replaceAll("&times;", "").replaceAll("\r\n", " ");
		tv_gift_info.setText(info);

		return view;
	}

	/**
	 * Rebuilds every header view from homeInfoResult, on the first load and on each refresh, then
	 * resets the list adapter.
	 */
	private void handleHomeInfoResult() {
		view_imgs = View.inflate(getActivity(), R.layout.layout_home_imgs, null);
		avp_home_img = (AutoViewPager) view_imgs.findViewById(R.id.avp_home_img);
		avp_home_img.setOnPageChangeListener(this);
		tv_home_img = (TextView) view_imgs.findViewById(R.id.tv_home_img);
		// ll_home_dots must be found before the pager adapter is created, because its constructor
		// adds the dot views to this layout.
		ll_home_dots = (LinearLayout) view_imgs.findViewById(R.id.ll_home_dots);
		avp_home_img.setAdapter(new MyPagerAdapter(homeInfoResult.getImgInfo()));
		// Uses the middle position the adapter constructor just stored, so the user can swipe
		// backwards from the first image.
		avp_home_img.setCurrentItem(currentImgItem);

		view_tops = View.inflate(getActivity(), R.layout.layout_home_tops, null);
		HorizontalListView hlv_tops = (HorizontalListView) view_tops.findViewById(R.id.hlv_tops);
		hlv_tops.setOnItemClickListener(this);
		hlv_tops.setAdapter(new MyTopsAdapter(homeInfoResult.getTops()));

		view_news = View.inflate(getActivity(), R.layout.layout_home_news, null);
		LinearLayout ll_news = (LinearLayout) view_news.findViewById(R.id.ll_news);
		// Each row carries its gift aid as tag; onClick reads it back to request the card details.
		for (HomeCardBean homeCardBean : homeInfoResult.getNews()) {
			View view = createNewsView(homeCardBean);
			view.setTag(homeCardBean.getAid());
			view.setOnClickListener(this);
			ll_news.addView(view);
		}

		// A new adapter each time makes the list pick up the freshly inflated header views.
		xlv_home.setAdapter(new MyHomeInfoAdapter());
		onLoad();
	}

	/**
	 * Handles clicks on views with id fl_gift_item by requesting card details for the aid string
	 * stored in the view's tag.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_gift_item:
			String aid = (String) v.getTag();
			HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.giftserver.example/lika/getKaInfo");
			httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
			httpRequestData.addParam("aid", aid);
			MyProgressDialog.showDialog(getActivity());
			HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_KA_INFO_RESULT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		// Timer ticks arrive while a request may still be running, so they must not close its
		// progress dialog.
		if (msg.what != NEXT_IMG_WHAT) {// 轮播图的定时消息不关掉请求中的加载框
			MyProgressDialog.closeDialog();
		}
		switch (msg.what) {
		case HttpRequestUtil.ERROR:
			NetUtil.handException(getActivity().getApplicationContext(), (Exception) msg.obj);
			onLoad();
			break;
		case INIT_RESULT:
			HttpRequestData data = (HttpRequestData) msg.obj;
			HomeInfoResult initResult = JsonUtil.fromJson(data.getResult(), HomeInfoResult.class);
			// getActivity() is checked because the response can arrive after the fragment has left
			// its activity, and the rebuild inflates views with it.
			if (initResult != null && getActivity() != null) {
				homeInfoResult = initResult;
				handleHomeInfoResult();
			} else {
				onLoad();
			}
			break;
		case GET_KA_INFO_RESULT:
			HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
			KaInfoResult result = JsonUtil.fromJson(httpRequestData.getResult(), KaInfoResult.class);
			if (result != null) {
				Intent intent = new Intent(getActivity(), CardDetailActivity.class);
				intent.putExtra("KaInfoResult", result);
				intent.putExtra("IsFromGame", false);
				// Passes the aid that was sent in the request, so the detail screen gets the same
				// card the server answered for.
				intent.putExtra("aid", httpRequestData.getParamMap().get("aid"));
				startActivity(intent);
			}
			break;
		case GET_GAME_INFO_RESULT:
			HttpRequestData gameInfoRequestData = (HttpRequestData) msg.obj;
			GameInfoResult gameInfoResult = JsonUtil.fromJson(gameInfoRequestData.getResult(), GameInfoResult.class);
			if (gameInfoResult != null) {
				// A ret of 0 means success; any other value shows the server message as a short
				// toast instead of opening the game screen.
				if (gameInfoResult.getRet() == 0) {
					Intent intent = new Intent(getActivity(), GameDetailActivity.class);
					intent.putExtra("GameInfoResult", gameInfoResult);
					startActivity(intent);
				} else {
					ToastUtil.showToastShort(getActivity().getApplicationContext(), gameInfoResult.getMsg());
				}
			}
			break;
		case AD_DOWNLOAD_RESULT:
			HttpRequestData requestData = (HttpRequestData) msg.obj;
			AdPageResult adPageResult = JsonUtil.fromJson(requestData.getResult(), AdPageResult.class);
			if (adPageResult != null && adPageResult.getRet() == 0) {
				Intent intent = new Intent(getActivity(), AdPageActivity.class);
				intent.putExtra("AD_PAGE_RESULT", adPageResult);
				getActivity().startActivity(intent);
			}
			break;
		case NEXT_IMG_WHAT:// 轮播图
			// Moving to currentImgItem + 1 calls onPageSelected, which stores the new position and
			// updates title and dots.
			if (avp_home_img != null) {
				currentImgItem++;
				avp_home_img.setCurrentItem(currentImgItem);
			}
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Maps the virtual position back to a real image by modulo; for example position 301 with 3
	 * images gives index 1, whose title is shown and whose dot is highlighted.
	 */
	@Override
	public void onPageSelected(int position) {
		// Saving the position keeps timer ticks continuing from where a manual swipe left off.
		currentImgItem = position;
		List<HomeImgBean> imgInfoList = homeInfoResult.getImgInfo();
		int i = position % imgInfoList.size();
		tv_home_img.setText(imgInfoList.get(i).getTitle());// 加载标题

		int j = 0;
		for (ImageView imageView : dotImageViewList) {// 指示点
			if (j == i) {
				imageView.setBackgroundResource(R.drawable.home_imgs_dot_bg);
			} else {
				imageView.setBackgroundResource(R.drawable.home_imgs_dot_bg_u);
			}
			j++;
		}
	}

	/**
	 * Top-row clicks read the HomeCardBean through MyTopsAdapter.getItem and request its card
	 * details like the news rows do.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		HomeCardBean homeCardBean = (HomeCardBean) parent.getItemAtPosition(position);
		HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.giftserver.example/lika/getKaInfo");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
		httpRequestData.addParam("aid", homeCardBean.getAid());
		MyProgressDialog.showDialog(getActivity());
		HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_KA_INFO_RESULT);
	}

	/**
	 * Fixed three rows: 0 is the carousel, 1 the top gifts, 2 the new gifts; any other position
	 * returns null. The views are prebuilt, so convertView is ignored.
	 */
	private class MyHomeInfoAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return position == 0 ? view_imgs : position == 1 ? view_tops : position == 2 ? view_news : null;
		}

	}

	/**
	 * Dispatches a carousel tap on header_type: 1 requests gift card details, 3 and 4 open the
	 * content as a web page, 5 requests game details, 6 requests an ad page, 7 starts a download.
	 * Each branch does nothing when its content string is empty.
	 */
	private class MyImgOnClickListener implements View.OnClickListener {
		private HomeImgBean homeImgBean;

		public MyImgOnClickListener(HomeImgBean homeImgBean) {
			this.homeImgBean = homeImgBean;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.equals(homeImgBean.getHeader_type(), "1")) {// 礼包
				String aid = homeImgBean.getContent();
				if (!TextUtils.isEmpty(aid)) {
					HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.giftserver.example/lika/getKaInfo");
					httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
					httpRequestData.addParam("aid", aid);
					MyProgressDialog.showDialog(getActivity());
					HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_KA_INFO_RESULT);
				}
			} else if (TextUtils.equals(homeImgBean.getHeader_type(), "2")) {

			} else if (TextUtils.equals(homeImgBean.getHeader_type(), "3") || TextUtils.equals(homeImgBean.getHeader_type(), "4")) {// 内链、外链
				String url = homeImgBean.getContent();
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("isUseHtmlTitle", true);

					getActivity().startActivity(intent);
				}
			} else if (TextUtils.equals(homeImgBean.getHeader_type(), "5")) {// 游戏详情
				String gid = homeImgBean.getContent();
				if (!TextUtils.isEmpty(gid)) {
					HttpRequestData httpRequestData = new HttpRequestData("https://m20.a.giftserver.example/html/gameInfo");
					httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
					httpRequestData.addParam("gid", gid);
					httpRequestData.addParam("phoneType", "android");
					// Logged-in users send uid, token and their user type; guests send only
					// usertype "app".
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
			} else if (TextUtils.equals(homeImgBean.getHeader_type(), "6")) {// 广告活动
				String aid = homeImgBean.getContent();
				if (!TextUtils.isEmpty(aid)) {
					HttpRequestData httpRequestData = new HttpRequestData("http://m20.a.giftserver.example/ad/download");
					httpRequestData.addParam("aid", aid);
					MyProgressDialog.showDialog(getActivity());
					HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), AD_DOWNLOAD_RESULT);
				}
			} else if (TextUtils.equals(homeImgBean.getHeader_type(), "7")) {// 直接下载
				String ad_url = homeImgBean.getAd_url();
				if (!TextUtils.isEmpty(ad_url)) {
					// Request code 0 matches none of the result cases in handleMsg, so its
					// response only closes any open dialog, and the download starts at once
					// without waiting for it.
					HttpRequestData httpRequestData = new HttpRequestData(homeImgBean.getClick_url(), "GET");
					HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), 0);
					CommonUtil.downloadGame(getActivity(), ad_url);
				}
			}
		}
	}

	/**
	 * Virtual pager over a fixed list of image views, one per carousel item, reused for every
	 * position that maps to the same index.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		private List<ImageView> imageViewList = new ArrayList<ImageView>();

		public MyPagerAdapter(List<HomeImgBean> imgInfoList) {
			dotImageViewList = new ArrayList<ImageView>();
			// Dots are 12 by 1 dp with 2 dp side margins, all unselected until onPageSelected
			// highlights one.
			int leftOrRight = AppUtil.dip2px(getActivity(), 2);
			int dotsWidth = AppUtil.dip2px(getActivity(), 12);
			int dotsHeight = AppUtil.dip2px(getActivity(), 1);

			for (HomeImgBean homeImgBean : imgInfoList) {// 列表
				AutoImageView imageView = new AutoImageView(getActivity(), 640, 301);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(params);
				imageView.setOnClickListener(new MyImgOnClickListener(homeImgBean));
				ImageLoader.getInstance().displayImage(homeImgBean.getLitpic(), imageView, ImageUtil.getDefaultOptions());
				imageViewList.add(imageView);

				ImageView dotImageView = new ImageView(getActivity());
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dotsWidth, dotsHeight);
				layoutParams.setMargins(leftOrRight, 0, leftOrRight, 0);
				dotImageView.setBackgroundResource(R.drawable.home_imgs_dot_bg_u);
				dotImageView.setLayoutParams(layoutParams);
				dotImageViewList.add(dotImageView);
				ll_home_dots.addView(dotImageView);
			}

			// Starts in the middle of the virtual range at a multiple of the image count, so
			// modulo lands on the first image; 3 images give position 300, index 0.
			currentImgItem = imageViewList.size() * 100;
		}

		/**
		 * Views are never removed, because the same image view serves many positions.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int i = position % imageViewList.size();
			try {
				// addView throws when the reused view already has a parent; the exception is
				// swallowed so the existing view is returned unchanged.
				container.addView(imageViewList.get(i), 0);// 必须要添加 view
			} catch (Exception e) {

			}
			return imageViewList.get(i);
		}

		@Override
		public int getCount() {
			// A huge count gives endless swiping; with no images it is 0, which also keeps
			// instantiateItem from taking a modulo by zero.
			return imageViewList.isEmpty() ? 0 : Integer.MAX_VALUE;// 整形最大值；没有图时为0，不取余
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the key, so identity comparison is
			// enough.
			return view == object;
		}
	}

	private class MyTopsAdapter extends BaseAdapter {
		private List<HomeCardBean> topsList;

		public MyTopsAdapter(List<HomeCardBean> topsList) {
			this.topsList = topsList;
		}

		@Override
		public int getCount() {
			return topsList != null ? topsList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return topsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row every call; convertView is not reused, and the holder is only
		 * stored as the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = View.inflate(getActivity(), R.layout.item_home_gift_top, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_category = (TextView) view.findViewById(R.id.tv_category);
			// Making the category text focusable and requesting focus is applied to every new row.
			holder.tv_category.setFocusable(true);
			holder.tv_category.requestFocus();
			holder.tv_left = (TextView) view.findViewById(R.id.tv_left);
			holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
			view.setTag(holder);

			HomeCardBean homeCardBean = topsList.get(position);

			ImageLoader.getInstance().displayImage(homeCardBean.getLitpic(), holder.iv_img, ImageUtil.getRoundedOptions(28));

			holder.tv_name.setText(homeCardBean.getGamename());
			holder.tv_category.setText(homeCardBean.getTitle());

			String all = (Integer.valueOf(homeCardBean.getSurplus()) + Integer.valueOf(homeCardBean.getAlradySend())) + "";
			String title = "剩余：" + homeCardBean.getSurplus() + "/" + all;
			SpannableString spannableString = new SpannableString(title);
			// "剩余：" is three characters, so the colour span starts at index 3 and covers just the
			// remaining count; "12" with total 100 gives "剩余：12/100" with indices 3 to 5 coloured.
			spannableString.setSpan(new ForegroundColorSpan(0xff6bc7ee), 3, 3 + homeCardBean.getSurplus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 颜色

			holder.tv_left.setText(spannableString);

			return view;
		}

		private class ViewHolder {
			private ImageView iv_img;
			private TextView tv_category;
			private TextView tv_left;
			private TextView tv_name;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end use the same page name so the analytics agent can pair them into one
		// visit.
		MobclickAgent.onPageStart("主页-礼包");
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("主页-礼包");
	}
}
