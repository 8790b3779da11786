/*
 * Shows the signed-in user's stored gift cards in a pull-to-refresh, paged list, and lets them
 * copy a card code to the clipboard. onRefresh and onLoadMore build the same request, credentials
 * taken from App.mUserInfo, differing only in the page number held in mPageIndex. The request
 * answers through the base class handler, and handleMsg turns the JSON reply into list entries or
 * rolls the page back on error. The inner adapter renders from the shared cardBoxBeanList, so
 * every change to that list must be followed by notifyDataSetChanged.
 */
package com.obrania.app.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.CardBoxBean;
import com.obrania.app.bean.CardBoxResult;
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
import com.obrania.view.XListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CardBoxActivity extends BaseActivity implements XListView.IXListViewListener {

	private ImageView iv_back;
	private List<CardBoxBean> cardBoxBeanList;
	private XListView xlv_card_box;
	/**
	 * One-based page the last request asked for; a refresh resets it to 1 and a load-more bumps it
	 * before sending.
	 */
	private int mPageIndex = 1;
	private CardBoxAdapter cardBoxAdapter;

	/**
	 * Handler "what" code that tells handleMsg a card-list reply has arrived.
	 */
	private static final int GET_CARD_LIST_RESULT = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_card_box);
	}

	@Override
	protected void initParam() {

	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		xlv_card_box = (XListView) findViewById(R.id.xlv_card_box);
		xlv_card_box.setEmptyView(findViewById(R.id.rl_list_empty));
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		xlv_card_box.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		// A null list means first setup: build list and adapter, then fetch page 1. Otherwise the
		// existing data is reattached without a new request.
		if(cardBoxBeanList == null) {
			cardBoxBeanList = new ArrayList<CardBoxBean>();
			cardBoxAdapter = new CardBoxAdapter();
			xlv_card_box.setAdapter(cardBoxAdapter);
			onRefresh();
		} else {
			xlv_card_box.setAdapter(cardBoxAdapter);
			// The footer is shown once 10 or more cards are held, the same threshold handleMsg
			// uses after a fetch.
			if(cardBoxBeanList.size() >= 10) {
				xlv_card_box.showFooterView();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	protected void handleMsg(Message msg) {
		// Closed first for every message, so a dialog never outlives the reply whichever branch
		// runs.
		MyProgressDialog.closeDialog();
		switch (msg.what) {
		// 网络请求异常
		case HttpRequestUtil.ERROR:
			NetUtil.handException(getApplicationContext(), (Exception) msg.obj);
			// 加载更多失败：页码退回，下次还取这一页
			if(mPageIndex > 1) {
				// Example: a load-more from page 2 sends page 3 and fails, so the index drops back
				// to 2 and the next load-more asks for 3 again. Page 1 stays 1.
				mPageIndex--;
			}
			onLoad();
			break;
		case GET_CARD_LIST_RESULT:
			HttpRequestData httpRequestData = (HttpRequestData) msg.obj;
			CardBoxResult cardBoxResult = JsonUtil.fromJson(httpRequestData.getResult(), CardBoxResult.class);
			// A reply that does not parse leaves the list untouched; only the pull indicators are
			// reset below.
			if(cardBoxResult != null) {
				if(cardBoxResult.getRet() == 0 ) {
					List<CardBoxBean> list = cardBoxResult.getList();
					// Page 1 replaces the list so a refresh never duplicates entries; later pages
					// append.
					if(mPageIndex == 1) {
						cardBoxBeanList.clear();
					}
					if(list != null && list.size() > 0) {
						cardBoxBeanList.addAll(list);
					} else {
						// An empty page only shows a toast; mPageIndex keeps the advanced number,
						// so the next load-more asks for the page after it.
						ToastUtil.showToastShort(getApplicationContext(), "没有更多数据");
					}
					cardBoxAdapter.notifyDataSetChanged();
					// With fewer than 10 cards the footer is left as it is, not hidden.
					if(cardBoxBeanList.size() >= 10) {
						xlv_card_box.showFooterView();
					}
				} else {
					ToastUtil.showToastShort(getApplicationContext(), cardBoxResult.getMsg());
				}
			}
			onLoad();
			break;

		}
	}

	@Override
	public void onRefresh() {
		// The reset happens before the request, so a reply to an earlier load-more arriving later
		// is handled as if it were page 1 and clears the list.
		mPageIndex = 1;
		HttpRequestData httpRequestData = new HttpRequestData(
				"https://m20.api.cardapp.example/lika/getCardList");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
		httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
		httpRequestData.addParam("uid", App.mUserInfo.getUid());
		httpRequestData.addParam("token", App.mUserInfo.getToken());
		httpRequestData.addParam("page", mPageIndex + "");
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), GET_CARD_LIST_RESULT);
	}

	@Override
	public void onLoadMore() {
		// Increments before sending; handleMsg undoes this only on a network error, not when the
		// server returns a nonzero ret.
		mPageIndex += 1;
		HttpRequestData httpRequestData = new HttpRequestData(
				"https://m20.api.cardapp.example/lika/getCardList");
		httpRequestData.addParam("appid", AppUtil.getDeviceId(getApplicationContext()));
		httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
		httpRequestData.addParam("uid", App.mUserInfo.getUid());
		httpRequestData.addParam("token", App.mUserInfo.getToken());
		httpRequestData.addParam("page", mPageIndex + "");
		HttpRequestUtil.getData(getApplicationContext(), httpRequestData, getHandler(), GET_CARD_LIST_RESULT);
	}

	/**
	 * Called on both success and error so neither the pull-down header nor the load-more footer
	 * keeps spinning; the label shows the current time as HH:mm.
	 */
	private void onLoad() {
		xlv_card_box.stopRefresh();
		xlv_card_box.stopLoadMore();
		xlv_card_box.setRefreshTime(StringUtil.date2Str(new Date(), "HH:mm"));
	}


	@Override
	public void onResume() {
		super.onResume();
		// onPageStart/onPageEnd are paired across onResume/onPause so the analytics time for this
		// page covers only when it is visible.
		MobclickAgent.onPageStart("存卡箱页");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("存卡箱页");
		MobclickAgent.onPause(this);
	}

	/**
	 * Reads cardBoxBeanList directly and also handles the copy clicks, so each row carries its
	 * code in the view tag.
	 */
	private class CardBoxAdapter extends BaseAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return cardBoxBeanList != null ? cardBoxBeanList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return cardBoxBeanList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null ) {
				convertView = View.inflate(CardBoxActivity.this, R.layout.item_cardbox_gift, null);
				holder = new ViewHolder();
				holder.tv_copy_timeout = (TextView) convertView.findViewById(R.id.tv_copy_timeout);
				holder.tv_gift_title = (TextView) convertView.findViewById(R.id.tv_gift_title);
				holder.tv_gift_time = (TextView) convertView.findViewById(R.id.tv_gift_time);
				holder.tv_gift_content = (TextView) convertView.findViewById(R.id.tv_gift_content);
				holder.iv_gift_img = (ImageView) convertView.findViewById(R.id.iv_gift_img);
				holder.iv_gift_copy = (ImageView) convertView.findViewById(R.id.iv_gift_copy);
				holder.iv_gift_copy.setOnClickListener(this);
				holder.tv_copy_timeout.setOnClickListener(this);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CardBoxBean cardBoxBean = cardBoxBeanList.get(position);
			ImageLoader.getInstance().displayImage(cardBoxBean.getLitpic(), holder.iv_gift_img, ImageUtil.getRoundedOptions(28));
			// An is_time_end of 1 marks an expired card: the copy icon is hidden and the text
			// becomes a grey label. Any other value shows the orange copy action.
			if(cardBoxBean.getIs_time_end() == 1) {
				holder.iv_gift_copy.setVisibility(View.GONE);
				holder.tv_copy_timeout.setText("已过期");
				holder.tv_copy_timeout.setTextColor(0xff9a9a9a);
				// Clearing the tag matters because rows are recycled; without it an expired row
				// could still copy the code of the card it showed before.
				holder.tv_copy_timeout.setTag(null);
			} else {
				holder.iv_gift_copy.setVisibility(View.VISIBLE);
				holder.tv_copy_timeout.setText("复制");
				holder.tv_copy_timeout.setTextColor(getResources().getColor(R.color.text_orange));
				// Both clickable views get the code so onClick can read it from whichever one was
				// tapped.
				holder.iv_gift_copy.setTag(cardBoxBean.getCode());
				holder.tv_copy_timeout.setTag(cardBoxBean.getCode());
			}
			holder.tv_gift_title.setText(cardBoxBean.getTitle());
			holder.tv_gift_time.setText(cardBoxBean.getEndtime_read());
			holder.tv_gift_content.setText(cardBoxBean.getCode());
			return convertView;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_gift_copy:
				String code= (String) v.getTag();
				CommonUtil.toClipboard(code, getApplicationContext());
				ToastUtil.showToastShort(getApplicationContext(), "亲，卡号已经成功复制");
				break;
			case R.id.tv_copy_timeout:
				String content = (String) v.getTag();
				// Guards the expired case, where the tag was set to null, so tapping the label
				// does nothing.
				if(!TextUtils.isEmpty(content)) {
				CommonUtil.toClipboard(content, getApplicationContext());
				ToastUtil.showToastShort(getApplicationContext(), "亲，卡号已经成功复制");
				}
				break;
			}

		}

		private class ViewHolder {
			TextView tv_gift_title;
			TextView tv_gift_content;
			ImageView iv_gift_img;
			TextView tv_gift_time;
			ImageView iv_gift_copy;
			TextView tv_copy_timeout;
		}

	}

}
