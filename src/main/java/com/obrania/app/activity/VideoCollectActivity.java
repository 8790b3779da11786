/*
 * Shows the saved video list and opens the chosen video in WebViewPlayerActivity. initParam loads
 * the list from the "player_history" JSON string in the default shared preferences. initData needs
 * both the list from initParam and the views found in initViews, so it must run after both. A tap
 * first checks that the package "com.adobe.flashplayer" is installed; if it is not, a toast is
 * shown and the Flash Player APK download starts.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.obrania.app.bean.VideoBean;
import com.obrania.util.CommonUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;

/**
 * 视频收藏页
 * 
 */
public class VideoCollectActivity extends BaseActivity {

	private ImageView iv_back;
	private ListView lv_video_collect;
	private SharedPreferences mSharedPreferences;
	/**
	 * Null when nothing has been saved yet; both initData and the adapter's getCount check for
	 * null.
	 */
	private List<VideoBean> videoList;
	private RelativeLayout rl_list_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init(R.layout.activity_video_collect);
	}

	@Override
	protected void initParam() {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The default "" makes isEmpty true, so with no saved history videoList stays null and the
		// empty layout is shown.
		String json = mSharedPreferences.getString("player_history", "");
		if(!TextUtils.isEmpty(json))
			videoList = JsonUtil.fromJson(json, new TypeToken<List<VideoBean>>() {}.getType());
	}

	@Override
	protected void initViews() {
		iv_back = (ImageView) this.findViewById(R.id.iv_back);
		lv_video_collect = (ListView) this.findViewById(R.id.lv_video_collect);
		rl_list_empty = (RelativeLayout) this.findViewById(R.id.rl_list_empty);
	}

	@Override
	protected void initListener() {
		iv_back.setOnClickListener(this);
		lv_video_collect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This returns the adapter's getItem result, which is the VideoBean at that
				// position in videoList.
				VideoBean videoBean = (VideoBean) parent.getItemAtPosition(position);
				if(checkinstallornotadobeflashapk()) {
					Intent intent = new Intent(VideoCollectActivity.this,WebViewPlayerActivity.class);
					// WebViewPlayerActivity finishes at once if "url" is empty. It uses a
					// non-empty "ewokaurl" only as the signal to try the embedded Youku player.
					intent.putExtra("url", videoBean.getShipingdizhi());
					intent.putExtra("ewokaurl", videoBean.getUrl());
					startActivity(intent);
				} else {
					ToastUtil.showToastLong(getApplicationContext(), "亲，请先安装AdobeFlashPlayer");
					CommonUtil.downloadGame(VideoCollectActivity.this, "https://static.download.example/file/AdobeFlashPlayer.apk");
				}
			}
		});
	}
	
	/**
	 * Returns true only if one of the installed packages has the exact name
	 * "com.adobe.flashplayer". This is a linear scan of the whole installed-package list on every
	 * item tap.
	 */
	private boolean checkinstallornotadobeflashapk(){
		List<PackageInfo> pinfo = getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
		boolean isinstall = false;
		for(PackageInfo info:pinfo){
			if("com.adobe.flashplayer".equals(info.packageName)){
				isinstall = true;
				break;
			}
		}
		return isinstall;
	}

	@Override
	protected void initData() {
		// With no items the adapter is never set, so the list has no rows to tap.
		if (videoList == null || videoList.size() == 0) {
			lv_video_collect.setVisibility(View.GONE);
			rl_list_empty.setVisibility(View.VISIBLE);
		} else {
			lv_video_collect.setAdapter(new GongLueAdapter());
		}
	}

	@Override
	protected void handleMsg(Message msg) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads videoList directly, so the list must not be swapped or changed without notifying the
	 * adapter.
	 */
	private class GongLueAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videoList == null ? 0 : videoList.size();
		}

		@Override
		public Object getItem(int position) {
			return videoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in its tag, so findViewById runs only once for
			// each inflated row.
			if (convertView == null) {
				convertView = View.inflate(VideoCollectActivity.this, R.layout.item_video, null);
				holder = new ViewHolder();
				holder.tv_video_title = (TextView) convertView.findViewById(R.id.tv_video_title);
				holder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
				holder.iv_video_img = (ImageView) convertView.findViewById(R.id.iv_video_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			VideoBean bean = videoList.get(position);
			ImageLoader.getInstance().displayImage(bean.getLitpic(), holder.iv_video_img, ImageUtil.getDefaultOptions());
			holder.tv_video_title.setText(bean.getTitle());
			// pubdate is a string of seconds, turned into milliseconds: "60" becomes 60000 ms. A
			// null or non-numeric value throws NumberFormatException while the row is drawn.
			long time = Long.valueOf(bean.getPubdate()) * 1000l;
			holder.tv_video_time.setText("更新时间：" + StringUtil.date2Str(new Date(time), "yyyy-MM-dd"));
			return convertView;
		}

		private class ViewHolder {
			TextView tv_video_title;
			TextView tv_video_time;
			ImageView iv_video_img;
		}

	}

	@Override
	public void onResume() {
	    super.onResume();
	    // The page name must match the one in onPause so that the analytics page start and end
	    // calls pair up.
	    MobclickAgent.onPageStart("视频收藏页");
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("视频收藏页");
	    MobclickAgent.onPause(this);
	} 
}
