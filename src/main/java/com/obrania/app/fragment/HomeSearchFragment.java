/*
 * Builds the home search screen: a clickable search bar and voice icon that open the search
 * activity, up to sixteen text links and four image tiles for hot games, and a list of gift-pack
 * rank rows. initData asks the server for the rank list and the hot list, or redraws from the
 * results cached in the fields when both earlier replies parsed with ret 0. Every reply comes back
 * through the handler as a Message whose what is the code passed with the request, and handleMsg
 * parses the JSON and hands it to refreshRank or refreshHot. Clicks on filled views read a game id
 * or gift id from the view's tag, send a detail request, and open the matching detail activity
 * when that reply arrives.
 */
package com.obrania.app.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrania.app.App;
import com.obrania.app.BaseFragment;
import com.obrania.app.R;
import com.obrania.app.activity.CardDetailActivity;
import com.obrania.app.activity.GameDetailActivity;
import com.obrania.app.activity.SearchActivity;
import com.obrania.app.bean.GameInfoResult;
import com.obrania.app.bean.HotBean;
import com.obrania.app.bean.HotResult;
import com.obrania.app.bean.KaInfoResult;
import com.obrania.app.bean.RankBean;
import com.obrania.app.bean.RankResult;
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

import java.util.List;

/**
 * 主页 - 搜索
 */
public class HomeSearchFragment extends BaseFragment {
    
    private FrameLayout fl_search_title_bar;
    private ImageView iv_yu_yin;
    private LinearLayout ll_search_rank;
    private LinearLayout ll_search_hot;

    /**
     * The sixteen hot-search text slots are filled in order from the hot list; any slot beyond the
     * list's length keeps its layout text and gets no tag.
     */
    private TextView tv_hot_01;
    private TextView tv_hot_02;
    private TextView tv_hot_03;
    private TextView tv_hot_04;
    private TextView tv_hot_05;
    private TextView tv_hot_06;
    private TextView tv_hot_07;
    private TextView tv_hot_08;
    private TextView tv_hot_09;
    private TextView tv_hot_10;
    private TextView tv_hot_11;
    private TextView tv_hot_12;
    private TextView tv_hot_13;
    private TextView tv_hot_14;
    private TextView tv_hot_15;
    private TextView tv_hot_16;
    /**
     * Four image tiles, each a container row holding an image and a caption; the row, not the
     * image, holds the click listener and the game id tag.
     */
    private LinearLayout ll_hot_img_01;
    private ImageView iv_hot_img_01;
    private TextView tv_hot_img_01;
    private LinearLayout ll_hot_img_02;
    private ImageView iv_hot_img_02;
    private TextView tv_hot_img_02;
    private LinearLayout ll_hot_img_03;
    private ImageView iv_hot_img_03;
    private TextView tv_hot_img_03;
    private LinearLayout ll_hot_img_04;
    private ImageView iv_hot_img_04;
    private TextView tv_hot_img_04;
    /**
     * Last parsed replies, kept so initData can redraw without a new request; each is null until
     * its first reply parses.
     */
    private RankResult rankResult;
    private HotResult hotResult;
    /**
     * 获取热门搜索返回
     */
    private static final int GET_HOT_RESULT = 1000;
    /**
     * 获取游戏详情返回
     */
    private static final int GET_GAME_INFO_RESULT = 1001;
    /**
     * 获取礼包排行榜返回
     */
    private static final int GET_RANK_RESULT = 1002;
    /**
     * 获取礼包详情返回
     */
    private static final int GET_KA_INFO_RESULT = 1003;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the screen's layout through the shared init helper of the base fragment.
        return init(inflater, container, R.layout.fragment_home_search);
    }
    
    @Override
    protected void initParam() {
        
    }
    
    @Override
    protected void initViews(View view) {
        // Binds every view used later, so the listener and refresh methods assume this has already
        // run; a missing id here would fail later as a null pointer.
        tv_hot_01 = (TextView)view.findViewById(R.id.tv_hot_01);
        tv_hot_02 = (TextView)view.findViewById(R.id.tv_hot_02);
        tv_hot_03 = (TextView)view.findViewById(R.id.tv_hot_03);
        tv_hot_04 = (TextView)view.findViewById(R.id.tv_hot_04);
        tv_hot_05 = (TextView)view.findViewById(R.id.tv_hot_05);
        tv_hot_06 = (TextView)view.findViewById(R.id.tv_hot_06);
        tv_hot_07 = (TextView)view.findViewById(R.id.tv_hot_07);
        tv_hot_08 = (TextView)view.findViewById(R.id.tv_hot_08);
        tv_hot_09 = (TextView)view.findViewById(R.id.tv_hot_09);
        tv_hot_10 = (TextView)view.findViewById(R.id.tv_hot_10);
        tv_hot_11 = (TextView)view.findViewById(R.id.tv_hot_11);
        tv_hot_12 = (TextView)view.findViewById(R.id.tv_hot_12);
        tv_hot_13 = (TextView)view.findViewById(R.id.tv_hot_13);
        tv_hot_14 = (TextView)view.findViewById(R.id.tv_hot_14);
        tv_hot_15 = (TextView)view.findViewById(R.id.tv_hot_15);
        tv_hot_16 = (TextView)view.findViewById(R.id.tv_hot_16);
        ll_hot_img_01 = (LinearLayout)view.findViewById(R.id.ll_hot_img_01);
        // Image and caption are looked up inside their own container row, so the container must be
        // bound first.
        iv_hot_img_01 = (ImageView)ll_hot_img_01.findViewById(R.id.iv_hot_img_01);
        tv_hot_img_01 = (TextView)ll_hot_img_01.findViewById(R.id.tv_hot_img_01);
        ll_hot_img_02 = (LinearLayout)view.findViewById(R.id.ll_hot_img_02);
        iv_hot_img_02 = (ImageView)ll_hot_img_02.findViewById(R.id.iv_hot_img_02);
        tv_hot_img_02 = (TextView)ll_hot_img_02.findViewById(R.id.tv_hot_img_02);
        ll_hot_img_03 = (LinearLayout)view.findViewById(R.id.ll_hot_img_03);
        iv_hot_img_03 = (ImageView)ll_hot_img_03.findViewById(R.id.iv_hot_img_03);
        tv_hot_img_03 = (TextView)ll_hot_img_03.findViewById(R.id.tv_hot_img_03);
        ll_hot_img_04 = (LinearLayout)view.findViewById(R.id.ll_hot_img_04);
        iv_hot_img_04 = (ImageView)ll_hot_img_04.findViewById(R.id.iv_hot_img_04);
        tv_hot_img_04 = (TextView)ll_hot_img_04.findViewById(R.id.tv_hot_img_04);
        
        ll_search_rank = (LinearLayout)view.findViewById(R.id.ll_search_rank);
        ll_search_hot = (LinearLayout)view.findViewById(R.id.ll_search_hot);
        
        fl_search_title_bar = (FrameLayout)view.findViewById(R.id.fl_search_title_bar);
        iv_yu_yin = (ImageView)view.findViewById(R.id.iv_yu_yin);
    }
    
    @Override
    protected void initListener() {
        // One listener, this fragment, serves every view; onClick tells them apart by view id.
        tv_hot_01.setOnClickListener(this);
        tv_hot_02.setOnClickListener(this);
        tv_hot_03.setOnClickListener(this);
        tv_hot_04.setOnClickListener(this);
        tv_hot_05.setOnClickListener(this);
        tv_hot_06.setOnClickListener(this);
        tv_hot_07.setOnClickListener(this);
        tv_hot_08.setOnClickListener(this);
        tv_hot_09.setOnClickListener(this);
        tv_hot_10.setOnClickListener(this);
        tv_hot_11.setOnClickListener(this);
        tv_hot_12.setOnClickListener(this);
        tv_hot_13.setOnClickListener(this);
        tv_hot_14.setOnClickListener(this);
        tv_hot_15.setOnClickListener(this);
        tv_hot_16.setOnClickListener(this);
        ll_hot_img_01.setOnClickListener(this);
        ll_hot_img_02.setOnClickListener(this);
        ll_hot_img_03.setOnClickListener(this);
        ll_hot_img_04.setOnClickListener(this);
        fl_search_title_bar.setOnClickListener(this);
        iv_yu_yin.setOnClickListener(this);
    }
    
    @Override
    protected void initData() {
        // A refetch happens unless both cached replies exist and both have ret 0; for example, a
        // good rank reply with a failed hot reply still refetches both lists.
        if (rankResult == null || hotResult == null || rankResult.getRet() != 0 || hotResult.getRet() != 0) {
            /* 获取排名 */
            HttpRequestData httpRequestData = new HttpRequestData("http://api.gamebox.example/search/getRank");
            // One progress dialog covers both requests; handleMsg closes it on the first message
            // of any kind, so it does not wait for the second reply.
            MyProgressDialog.showDialog(getActivity());
            HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_RANK_RESULT);
            /* 热门搜索 */
            HttpRequestData hotRequestData = new HttpRequestData("http://api.gamebox.example/search/getHot");
            HttpRequestUtil.getData(getActivity().getApplicationContext(), hotRequestData, getHandler(), GET_HOT_RESULT);
        } else
        {
            // Cached path: rebuilds the hot slots and rank rows from the stored results with no
            // network call.
            refreshHot();
            refreshRank();
        }
    }
    
    /**
     * 打开游戏详情界面
     * @param v
     */
    private void openGameDetailActivity(View v) {
        // The tag is the game id that refreshHot stored; TextUtils.isEmpty is true for null too,
        // so a slot that was never filled returns here and the click does nothing.
        String gid = (String)v.getTag();
        if (TextUtils.isEmpty(gid))
            return;
        HttpRequestData httpRequestData = new HttpRequestData("https://api.gamebox.example/html/gameInfo");
        httpRequestData.addParam("appid", AppUtil.getDeviceId(getActivity().getApplicationContext()));
        httpRequestData.addParam("gid", gid);
        httpRequestData.addParam("phoneType", "android");
        // 判断是否登录
        if (App.mUserInfo.isLogin()) {
            // Logged-in users send their uid, token and user type; guests send only the fixed type
            // "app".
            httpRequestData.addParam("uid", App.mUserInfo.getUid());
            httpRequestData.addParam("token", App.mUserInfo.getToken());
            httpRequestData.addParam("usertype", App.mUserInfo.getUsertype());
        } else {
            httpRequestData.addParam("usertype", "app");
        }
        // The reply arrives in handleMsg under GET_GAME_INFO_RESULT, which opens the game detail
        // page.
        MyProgressDialog.showDialog(getActivity());
        HttpRequestUtil.getData(getActivity().getApplicationContext(), httpRequestData, getHandler(), GET_GAME_INFO_RESULT);
    }
    
    @Override
    public void onClick(View v) {
        // Both search entries open SearchActivity; the voice icon also sets the OPENYUYIN extra to
        // true, which the bar does not send.
        switch (v.getId()) {
            case R.id.iv_yu_yin:{
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("OPENYUYIN", true);
                getActivity().startActivity(intent);
            }
                break;
            case R.id.fl_search_title_bar:{
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
            }
                break;
            // Every hot text slot and image tile takes the same path; the view itself is passed so
            // its tag supplies the game id.
            case R.id.ll_hot_img_01:
                openGameDetailActivity(v);
            break;
            case R.id.tv_hot_01:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_02:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_03:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_04:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_05:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_06:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_07:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_08:
                openGameDetailActivity(v);
                break;
            case R.id.ll_hot_img_04:
                openGameDetailActivity(v);
                break;
            
            case R.id.tv_hot_09:
                openGameDetailActivity(v);
                break;
            case R.id.ll_hot_img_02:
                openGameDetailActivity(v);
                break;
            
            case R.id.tv_hot_10:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_11:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_12:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_13:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_14:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_15:
                openGameDetailActivity(v);
                break;
            case R.id.ll_hot_img_03:
                openGameDetailActivity(v);
                break;
            case R.id.tv_hot_16:
                openGameDetailActivity(v);
                break;
            // Rank rows built in refreshRank register this listener and carry the gift id as their
            // tag; this case reads that tag back and, as with games, ignores a row whose tag is
            // empty.
            case R.id.fl_search_gift:
                String aid = (String)v.getTag();
                if (TextUtils.isEmpty(aid))
                    return;
                // The gift id goes out as the aid parameter, and handleMsg later reads it back
                // from the same request object.
                HttpRequestData httpRequestData = new HttpRequestData("http://api.gamebox.example/lika/getKaInfo");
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
        // Any reply or error ends the loading dialog, whichever request it belongs to.
        MyProgressDialog.closeDialog();
        switch (msg.what) {
            // For this code msg.obj holds the Exception from the request, not the request object.
            case HttpRequestUtil.ERROR: {
                Exception e = (Exception)msg.obj;
                NetUtil.handException(getActivity().getApplicationContext(), e);
            }
            break;
            case GET_HOT_RESULT: {
                HttpRequestData httpRequestData = (HttpRequestData)msg.obj;
                // A parse that returns null leaves hotResult null, so the next initData refetches;
                // a reply with nonzero ret is stored but only its msg is shown.
                hotResult = JsonUtil.fromJson(httpRequestData.getResult(), HotResult.class);
                if (hotResult != null) {
                    if (hotResult.getRet() == 0) {
                        refreshHot();
                    } else {/* 出错提示 */
                        ToastUtil.showToastShort(getActivity(), hotResult.getMsg());
                    }
                }
            }
            break;
            case GET_GAME_INFO_RESULT:{
                HttpRequestData httpRequestData = (HttpRequestData)msg.obj;
                // The parsed result is not kept; it is passed whole as the GameInfoResult extra,
                // so its type must be storable in an Intent.
                GameInfoResult gameInfoResult = JsonUtil.fromJson(httpRequestData.getResult(), GameInfoResult.class);
                if (gameInfoResult != null) {
                    if (gameInfoResult.getRet() == 0) {
                        /* 打开游戏详情页面 */
                        Intent intent = new Intent(getActivity(), GameDetailActivity.class);
                        intent.putExtra("GameInfoResult", gameInfoResult);
                        startActivity(intent);
                    } else {/* 出错提示 */
                        ToastUtil.showToastShort(getActivity().getApplicationContext(), gameInfoResult.getMsg());
                    }
                }
            }
            break;
            case GET_RANK_RESULT:
                // This case has no braces, so httpRequestData stays in scope for the cases below
                // it; that is why the gift case uses a different variable name.
                HttpRequestData httpRequestData = (HttpRequestData)msg.obj;
                rankResult = JsonUtil.fromJson(httpRequestData.getResult(), RankResult.class);
                if (rankResult != null) {
                    // The result is stored before this check, so if the fragment has left its
                    // activity the reply is still cached for the next initData, but no rows are
                    // built and no toast is shown.
                    if (getActivity() == null) {
                        return;
                    }
                    if (rankResult.getRet() == 0) {
                        refreshRank();
                    } else {/* 出错提示 */
                        ToastUtil.showToastShort(getActivity().getApplicationContext(), rankResult.getMsg());
                    }
                }
                break;
            case GET_KA_INFO_RESULT:{
                // A separate name is needed here, since httpRequestData from the rank case is
                // still in scope and Java forbids redeclaring it in a nested block.
                HttpRequestData kaInfoRequestData = (HttpRequestData)msg.obj;
                KaInfoResult kaInfoResult = JsonUtil.fromJson(kaInfoRequestData.getResult(), KaInfoResult.class);
                if (kaInfoResult != null) {
                    /* 打开礼包详情页面 */
                    Intent intent = new Intent(getActivity(), CardDetailActivity.class);
                    intent.putExtra("KaInfoResult", kaInfoResult);
                    intent.putExtra("IsFromGame", false);
                    // The aid is taken from the request's own parameter map, so the detail page
                    // gets exactly the id that was sent.
                    intent.putExtra("aid", kaInfoRequestData.getParamMap().get("aid"));
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
    }
    /**
     * Inflates one row per rank entry and appends it to the rank container, numbering from 1 in
     * list order; a null info list adds nothing.
     */
    private void refreshRank() {
        List<RankBean> info = rankResult.getInfo();
        if (info != null) {
            int position = 0;
            for (RankBean rankBean : info) {
                position++;
                View search_gift = View.inflate(getActivity(), R.layout.item_search_gift, null);
                TextView tv_search_no = (TextView)search_gift.findViewById(R.id.tv_search_no);
                // Numbers below 10 get a leading space so single and double digits line up: 3
                // becomes " 3." and 12 becomes "12.".
                if (position < 10) {
                    tv_search_no.setText(" " + position + ".");
                } else {
                    tv_search_no.setText(position + ".");
                }
                String title = rankBean.getTitle();
                String gamename = rankBean.getGamename();
                // A null game name becomes empty, so the span ends below are valid lengths; with
                // an empty name the title is shown unchanged and the spans have zero width.
                if (gamename == null) {
                    gamename = "";
                }
                if (!TextUtils.isEmpty(gamename)) {
                    // A title that already starts with the game name keeps it once: name "Foo" and
                    // title "Foo Gift" give "Foo" plus two spaces plus " Gift", that is "Foo
                    // Gift"; title "Gift Pack" gives "Foo  Gift Pack".
                    if (title.startsWith(gamename)) {/* 以游戏名称开始的 */
                        title = gamename + " " + " " + title.substring(gamename.length());
                    } else {
                        title = gamename + " " + " "+ title;
                    }
                }
                // Only the first gamename.length() characters, the game name placed at the start
                // above, are drawn black at 18 sp; the rest keeps the row's own style.
                SpannableString styledText = new SpannableString(title);
                styledText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, gamename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                styledText.setSpan(new AbsoluteSizeSpan(AppUtil.sp2px(getActivity(), 18.0F)), 0, gamename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView tv_search_name = (TextView)search_gift.findViewById(R.id.tv_search_name);
                tv_search_name.setText(styledText);
                TextView tv_search_num = (TextView)search_gift.findViewById(R.id.tv_search_num);
                // Total is sent plus remaining, so both strings must parse as decimal integers;
                // with 8 sent and 12 remaining the text is the remaining label, then "12/20".
                Integer totale = Integer.valueOf(rankBean.getAlradySend()) + Integer.valueOf(rankBean.getSurplus());
                String totale_str = "剩余：" + rankBean.getSurplus() + "/" + totale.toString(); 
                styledText = new SpannableString(totale_str);
                // The label before the count is three characters long, so the span from 3 to 3
                // plus the count's length colors only the remaining count, for example "12" at
                // offsets 3 to 5.
                styledText.setSpan(new ForegroundColorSpan(0xFF6BC7EE), 3, 3 + rankBean.getSurplus().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_search_num.setText(styledText);
                // The row gets the shared listener and the gift id as its tag, which the
                // fl_search_gift case in onClick reads.
                search_gift.setOnClickListener(this);
                search_gift.setTag(rankBean.getAid());
                ll_search_rank.addView(search_gift);
            }
        }
    }
    /**
     * Copies hot names and game ids into the fixed slots, then loads the image tiles, and shows
     * the hot section only after both lists are processed.
     */
    private void refreshHot() {
        /* 热门搜索 */
        List<HotBean> info = hotResult.getInfo();
        if (info != null) {
            // Index i fills slot i + 1; entries past the sixteenth fall into the default branch
            // and are dropped.
            for (int i = 0; i < info.size(); i ++) {
                HotBean hot = info.get(i);
                switch (i + 1) {
                    case 1:
                        tv_hot_01.setText(hot.getName());
                        tv_hot_01.setTag(hot.getGid());
                    break;
                    case 2:
                        tv_hot_02.setText(hot.getName());
                        tv_hot_02.setTag(hot.getGid());
                    break;
                    case 3:
                        tv_hot_03.setText(hot.getName());
                        tv_hot_03.setTag(hot.getGid());
                    break;
                    case 4:
                        tv_hot_04.setText(hot.getName());
                        tv_hot_04.setTag(hot.getGid());
                    break;
                    case 5:
                        tv_hot_05.setText(hot.getName());
                        tv_hot_05.setTag(hot.getGid());
                    break;
                    case 6:
                        tv_hot_06.setText(hot.getName());
                        tv_hot_06.setTag(hot.getGid());
                    break;
                    case 7:
                        tv_hot_07.setText(hot.getName());
                        tv_hot_07.setTag(hot.getGid());
                    break;
                    case 8:
                        tv_hot_08.setText(hot.getName());
                        tv_hot_08.setTag(hot.getGid());
                    break;
                    case 9:
                        tv_hot_09.setText(hot.getName());
                        tv_hot_09.setTag(hot.getGid());
                    break;
                    case 10:
                        tv_hot_10.setText(hot.getName());
                        tv_hot_10.setTag(hot.getGid());
                    break;
                    case 11:
                        tv_hot_11.setText(hot.getName());
                        tv_hot_11.setTag(hot.getGid());
                    break;
                    case 12:
                        tv_hot_12.setText(hot.getName());
                        tv_hot_12.setTag(hot.getGid());
                    break;
                    case 13:
                        tv_hot_13.setText(hot.getName());
                        tv_hot_13.setTag(hot.getGid());
                    break;
                    case 14:
                        tv_hot_14.setText(hot.getName());
                        tv_hot_14.setTag(hot.getGid());
                    break;
                    case 15:
                        tv_hot_15.setText(hot.getName());
                        tv_hot_15.setTag(hot.getGid());
                    break;
                    case 16:
                        tv_hot_16.setText(hot.getName());
                        tv_hot_16.setTag(hot.getGid());
                    break;
                    default:
                        break;
                    }
                }
            }
        // The image list is read independently of the text list, so either may be null without
        // skipping the other; only its first four entries are used.
        List<HotBean> imgHot = hotResult.getImgHot();
        if (imgHot != null) {
            for (int i = 0; i < imgHot.size(); i++) {
                HotBean hotBean = imgHot.get(i);
                switch (i + 1) {
                    case 1:
                        // The image loader fetches the picture by URL and draws it with rounded
                        // corners of radius 10 as set by ImageUtil.
                        ImageLoader.getInstance().displayImage(hotBean.getLitpic(), iv_hot_img_01, ImageUtil.getRoundedOptions(10));
                        ll_hot_img_01.setTag(hotBean.getGid());
                        tv_hot_img_01.setText(hotBean.getName());
                        break;
                    case 2:
                        ImageLoader.getInstance().displayImage(hotBean.getLitpic(), iv_hot_img_02, ImageUtil.getRoundedOptions(10));
                        ll_hot_img_02.setTag(hotBean.getGid());
                        tv_hot_img_02.setText(hotBean.getName());
                        break;
                    case 3:
                        ImageLoader.getInstance().displayImage(hotBean.getLitpic(), iv_hot_img_03, ImageUtil.getRoundedOptions(10));
                        ll_hot_img_03.setTag(hotBean.getGid());
                        tv_hot_img_03.setText(hotBean.getName());
                        break;
                    case 4:
                        ImageLoader.getInstance().displayImage(hotBean.getLitpic(), iv_hot_img_04, ImageUtil.getRoundedOptions(10));
                        ll_hot_img_04.setTag(hotBean.getGid());
                        tv_hot_img_04.setText(hotBean.getName());
                        break;
                    default:
                        break;
                }
            }
        }
        // Reached even when both lists are null, so the section is shown with whatever the layout
        // holds.
        ll_search_hot.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause with the same page name; the
        // two names must match for the pair to be counted as one visit.
        MobclickAgent.onPageStart("主页-搜索");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("主页-搜索");
    }
}
