/*
 * First-run walkthrough: one page view per image in guideImgs is inflated up front and served by a
 * small adapter over that list, with a row of dot views tracking the current page. Only the last
 * page shows a button, which opens SplashActivity and finishes this screen so that back does not
 * return to it.
 */
package com.obrania.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obrania.app.BaseActivity;
import com.obrania.app.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * The page count comes from this array, while the dot array in initViews is fixed at four
     * entries, so the two must change together.
     */
    private static final int[] guideImgs = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3,
	    R.drawable.guide_4 };

    private ViewPager vp_guide;
    private View[] dotViews;
    private List<View> pageViewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init(R.layout.activity_guide);
    }

    @Override
    protected void initParam() {
	pageViewList = new ArrayList<View>();
    }

    @Override
    protected void initViews() {
	vp_guide = (ViewPager) findViewById(R.id.vp_guide);
	dotViews = new View[] { findViewById(R.id.view_guide_1), findViewById(R.id.view_guide_2),
		findViewById(R.id.view_guide_3), findViewById(R.id.view_guide_4) };
	for (int i = 0; i < guideImgs.length; i++) {
	    View view = View.inflate(this, R.layout.layout_guide, null);
	    ImageView iv_guide_middle = (ImageView) view.findViewById(R.id.iv_guide_middle);
	    iv_guide_middle.setImageResource(guideImgs[i]);
	    Button btn_guide = (Button) view.findViewById(R.id.btn_guide);
	    // 只有最后一页显示进入按钮
	    if (i == guideImgs.length - 1) {
		btn_guide.setVisibility(View.VISIBLE);
		btn_guide.setOnClickListener(this);
	    } else {
		btn_guide.setVisibility(View.GONE);
	    }
	    pageViewList.add(view);
	}
    }

    @Override
    protected void initListener() {
	vp_guide.setOnPageChangeListener(this);
    }

    @Override
    protected void initData() {
	vp_guide.setAdapter(new GuidePagerAdapter());
	// Called directly so that the first dot is lit before any swipe happens.
	onPageSelected(0);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_guide:
	    startActivity(new Intent(this, SplashActivity.class));
	    finish();
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void handleMsg(Message msg) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
	for (int i = 0; i < dotViews.length; i++) {// 指示点
	    if (i == position) {
		// Exactly one dot gets the selected background, e.g. position 2 lights the third dot and
		// dims the other three.
		dotViews[i].setBackgroundResource(R.drawable.home_imgs_dot_bg);
	    } else {
		dotViews[i].setBackgroundResource(R.drawable.home_imgs_dot_bg_u);
	    }
	}
    }

    /**
     * Serves the pre-built views: instantiateItem adds the stored view and returns it as the page
     * key, and isViewFromObject compares by identity, so the same view objects come back each time
     * a page is shown again.
     */
    private class GuidePagerAdapter extends PagerAdapter {

	@Override
	public int getCount() {
	    return pageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
	    return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
	    container.addView(pageViewList.get(position));
	    return pageViewList.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
	    // The view must be detached here, because instantiateItem adds the same object again later
	    // and a view that still has a parent cannot be added elsewhere.
	    container.removeView((View) object);
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	MobclickAgent.onPageStart("引导页");
	MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
	super.onPause();
	MobclickAgent.onPageEnd("引导页");
	MobclickAgent.onPause(this);
    }
}
