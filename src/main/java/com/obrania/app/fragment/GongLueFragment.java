/*
 * Lists a game's strategy videos and plays a tapped one in a web player activity, but only if the
 * Flash Player package is installed; otherwise it starts downloading that APK. Each successful
 * launch records the video in a most-recent-first play history stored as JSON in default
 * SharedPreferences. The video list comes only from setGameInfoResult, and the adapter reads it
 * directly, so it must be set before initData attaches the adapter.
 */
package com.obrania.app.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.activity.WebViewPlayerActivity;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.VideoBean;
import com.obrania.util.CommonUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.JsonUtil;
import com.obrania.util.StringUtil;
import com.obrania.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 游戏专区页中的攻略视频列表
 */
public class GongLueFragment extends BaseFragment {
	private ListView lv_gonglue;
	private SharedPreferences mSharedPreferences;
	/**
	 * Holds a reference to the list returned by the game info, not a copy. Null means an empty
	 * list.
	 */
	private List<VideoBean> videoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return init(inflater, container, R.layout.fragment_gonglue);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("游戏专区页-攻略");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("游戏专区页-攻略");
	}

	@Override
	protected void initParam() {
		// These preferences hold the shared play history under "player_history".
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
	}

    @Override
    protected void initViews(View view) {
    	lv_gonglue = (ListView) view.findViewById(R.id.lv_gonglue);
    	// The empty view is shown whenever the adapter has no items, including when videoList is
    	// null.
    	lv_gonglue.setEmptyView(view.findViewById(R.id.rl_list_empty));
    }

    @Override
    protected void initListener() {
    	lv_gonglue.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The installed-package check runs on every tap, before the item is even read.
				if(checkinstallornotadobeflashapk()){
					VideoBean videoBean = (VideoBean) parent.getItemAtPosition(position);
					if(!TextUtils.isEmpty(videoBean.getShipingdizhi())){
						Intent intent = new Intent(getActivity(), WebViewPlayerActivity.class);
						intent.putExtra("url", videoBean.getShipingdizhi());
						intent.putExtra("ewokaurl", videoBean.getUrl());
						getActivity().startActivity(intent);
						// History is updated only after a player launch, never for a video without
						// a play address.
						updatePlayerCache(videoBean);
					}else{
    	        		ToastUtil.showToastShort(getActivity(), "该视频暂时无法播放");
    	        	}
				}else{
					ToastUtil.showToastLong(getActivity().getApplicationContext(), "亲，请先安装AdobeFlashPlayer");
					String adobeDownUrl = "https://static.gamebox.example/file/AdobeFlashPlayer.apk";
					CommonUtil.downloadGame(getActivity(), adobeDownUrl);
				}
			}
		});
    }
    
    /**
     * Keeps the history most recent first, using the play address as identity. A video already
     * listed is moved to the front instead of being added again.
     */
    private void updatePlayerCache(VideoBean videoBean) {
    	String json = mSharedPreferences.getString("player_history", "");
    	LinkedList<VideoBean> tempList = JsonUtil.fromJson(json, new TypeToken<LinkedList<VideoBean>>(){}.getType());
    	
    	// Missing, unparsable or empty stored JSON starts a new one-item history.
    	if((tempList == null) || (tempList.size() == 0)){
    		tempList = new LinkedList<VideoBean>();
    		tempList.add(videoBean);
    	}else if(!TextUtils.equals(videoBean.getShipingdizhi(), tempList.getFirst().getShipingdizhi())){
    		// Growth stops at the size check. With 20 entries a new video makes 21. With 21, the
    		// next new video drops the last entry and adds to the front, so the size stays at 21.
    		if(tempList.size() <= 20){
    			VideoBean findbean = findInVideoList(videoBean, tempList);
    			if(findbean != null){
    				tempList.remove(findbean);
            		tempList.addFirst(findbean);
    			}else{
    				tempList.addFirst(videoBean);
    			}
    		}else{
            	VideoBean findbean  = findInVideoList(videoBean,tempList);
            	if(findbean != null){
            		tempList.remove(findbean);
            		tempList.addFirst(findbean);
            	}else{
            		tempList.removeLast();
                	tempList.addFirst(videoBean);
            	}
            }
    	}
    	Gson gson = new Gson();
    	// commit writes synchronously on the calling thread, which here is the click handler.
    	mSharedPreferences.edit().putString("player_history", gson.toJson(tempList)).commit();
	}
    
    
    /**
     * 判断已经播放过的视频是否已经在播放历史里里面，then return the findbean or null;
     */
    private VideoBean findInVideoList(VideoBean videoBean, LinkedList<VideoBean> tempList){
    	// Returns the first entry whose play address matches, compared with TextUtils.equals,
    	// which treats two nulls as equal.
    	for (int i = 0; i < tempList.size(); i++) {
    		 VideoBean findbean = tempList.get(i);
    		 if(TextUtils.equals(findbean.getShipingdizhi(), videoBean.getShipingdizhi())){
			 	return findbean;
    		 }
    	}
    	return null;
    }

    
    /**
     * Scans every installed package for the Flash Player package name and stops at the first
     * match.
     */
    private boolean checkinstallornotadobeflashapk(){
		boolean isInstalled = false;
		List<PackageInfo> list = getActivity().getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES);
		for (PackageInfo packageInfo : list) { 
           String pkName = packageInfo.packageName; 
           if("com.adobe.flashplayer".equals(pkName)){
        	   isInstalled = true;
        	   break;
          } 
       } 
		return isInstalled;
	}

    
    
	/**
	 * Only the video list is kept from the game info. The rest of the result is not stored.
	 */
	public void setGameInfoResult(GameInfoResult gameInfoResult) {
		this.videoList = gameInfoResult.getVideo();
	}

	@Override
	protected void initData() {
		lv_gonglue.setAdapter(new GongLueAdapter());
	}

	@Override
	protected void handleMsg(Message msg) {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	private class GongLueAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (videoList == null) ? 0 : videoList.size();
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
			ViewHolder holder = null;
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.item_video, null);
				holder = new ViewHolder();
				holder.tv_video_title = (TextView) convertView.findViewById(R.id.tv_video_title);
				holder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
				holder.iv_video_img = (ImageView) convertView.findViewById(R.id.iv_video_img);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			VideoBean videoBean = videoList.get(position);
			ImageLoader.getInstance().displayImage(videoBean.getLitpic(), holder.iv_video_img, ImageUtil.getDefaultOptions());
			holder.tv_video_title.setText(videoBean.getTitle());
			// pubdate holds seconds since the epoch as a string. It is multiplied by 1000 to get
			// milliseconds, so "1000" becomes 1,000,000 ms, and it is shown as a yyyy-MM-dd date.
			long lastTimeMillis = Long.valueOf(videoBean.getPubdate()) * 1000;
			holder.tv_video_time.setText("更新时间：" + StringUtil.date2Str(new Date(lastTimeMillis), "yyyy-MM-dd"));
			return convertView;
		}
		
		private class ViewHolder{
			TextView tv_video_title;
			TextView tv_video_time;
			ImageView iv_video_img;
		}
		
	}
	
}
