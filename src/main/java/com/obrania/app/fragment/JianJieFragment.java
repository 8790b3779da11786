/*
 * Shows one game's details (logo, name, category, size, description and a gallery of screenshots)
 * from a GameInfoResult handed in through setGameInfoResult. initViews binds the widgets, initData
 * copies the result's fields into them, and the gallery gets an ImgAdapter that reads the
 * screenshot list from the same field. A click on the download view reaches onClick, which fires a
 * GET to the result's click URL and starts the download; the GET's reply is dropped because
 * handleMsg is empty. Page start and end are reported to analytics in onResume and onPause.
 */
package com.obrania.app.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.util.CommonUtil;
import com.obrania.util.HttpRequestData;
import com.obrania.util.HttpRequestUtil;
import com.obrania.util.ImageUtil;
import com.obrania.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

/**
 * 游戏简介
 */
public class JianJieFragment extends BaseFragment {

    private TextView tv_game_name;
    private TextView tv_game_category_content;
    private TextView tv_game_size_content;
    private TextView tv_download_game;
    private Gallery gl_game_img;
    private TextView tv_game_img;
    private ImageView iv_game_logo;
    private TextView tv_game_intro;
    /**
     * Set from outside through setGameInfoResult. initData, onClick and ImgAdapter all dereference
     * it without a null check, so it must be set before the views are filled.
     */
    private GameInfoResult gameInfoResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return init(inflater, container, R.layout.fragment_jianjie);
    }

    @Override
    protected void initParam() {
    }

    @Override
    protected void initViews(View view) {
        tv_game_name = (TextView) view.findViewById(R.id.tv_game_name);
        tv_game_category_content = (TextView) view.findViewById(R.id.tv_game_category_content);
        tv_game_size_content = (TextView) view.findViewById(R.id.tv_game_size_content);
        tv_download_game = (TextView) view.findViewById(R.id.tv_download_game);
        iv_game_logo = (ImageView) view.findViewById(R.id.iv_game_logo);
        gl_game_img = (Gallery) view.findViewById(R.id.gl_game_img);
        tv_game_intro = (TextView) view.findViewById(R.id.tv_game_intro);
        tv_game_img= (TextView) view.findViewById(R.id.tv_game_img);
    }

    @Override
    protected void initListener() {
        // The fragment itself is the listener, and onClick tells the source apart by view id.
        tv_download_game.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        ImageLoader.getInstance().displayImage(gameInfoResult.getLitpic(), iv_game_logo, ImageUtil.getRoundedOptions(28));
        tv_game_name.setText(gameInfoResult.getName());
        tv_game_category_content.setText(gameInfoResult.getGameType());
        gl_game_img.setAdapter(new ImgAdapter());
        tv_game_intro.setText(gameInfoResult.getInfo());
        tv_game_size_content.setText(gameInfoResult.getApkSize());
        // With a null or empty screenshot list the tv_game_img text is hidden. The gallery stays
        // but shows nothing, because ImgAdapter.getCount returns 0.
        if (gameInfoResult.getImg() == null || gameInfoResult.getImg().size() == 0){
            tv_game_img.setVisibility(View.GONE);
        }
    }

    public void setGameInfoResult(GameInfoResult gameInfoResult) {
        this.gameInfoResult = gameInfoResult;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_download_game:  //游戏下载
                // Only a non-empty download URL counts as downloadable; null or "" falls through
                // to the toast saying the game can't be downloaded for now.
                if (!TextUtils.isEmpty(gameInfoResult.getDownloadUrl())) {
                    HttpRequestData httpRequestData = new HttpRequestData(gameInfoResult.getClick_url(), "GET");
                    // Request code 0 is sent, but handleMsg ignores every message, so the response
                    // is discarded and the download starts without waiting for it.
                    HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), 0);
                    CommonUtil.downloadGame(getActivity(), gameInfoResult.getDownloadUrl());
                } else {
                    ToastUtil.showToastShort(getActivity().getApplicationContext(), "亲，该游戏暂时无法下载");
                }
                break;
        }
    }

    @Override
    protected void handleMsg(Message msg) {
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("游戏专区页-简介");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("游戏专区页-简介");
    }

    private class ImgAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null screenshot list gives a count of 0 rather than an exception.
            return gameInfoResult.getImg() != null ? gameInfoResult.getImg().size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The item is only its position; getView reads the URL from gameInfoResult by position
            // rather than through getItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_img, null);
                ImageView image = (ImageView) convertView.findViewById(R.id.iv_img);
                // The ImageView is kept as the tag, so a recycled cell can reach it without
                // another findViewById.
                convertView.setTag(image);
                //1.创建imageloader的实例，2.创建DisplayImageOptions,3.调用加载图片的方法
                ImageLoader.getInstance().displayImage(gameInfoResult.getImg().get(position), image, ImageUtil.getDefaultOptions());
            } else {
                ImageView image = (ImageView) convertView.getTag();
                // Clearing the old bitmap keeps a recycled cell from showing the previous
                // screenshot while the new one loads.
                image.setImageBitmap(null);
                ImageLoader.getInstance().displayImage(gameInfoResult.getImg().get(position), image, ImageUtil.getDefaultOptions());
            }
            return convertView;
        }
    }
}
