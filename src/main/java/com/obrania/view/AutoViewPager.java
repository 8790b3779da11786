/*
 * A ViewPager whose measured height is derived from the offered width by a ratio read from XML
 * attributes.
 */
package com.obrania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.obrania.app.R;

/**
 * 按content_width:content_height保持宽高比的ViewPager
 */
public class AutoViewPager extends ViewPager {

	private float mContentWidth;
	private float mContentHeight;

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoViewPager);
		mContentWidth = a.getFloat(R.styleable.AutoViewPager_content_width, 0);
		mContentHeight = a.getFloat(R.styleable.AutoViewPager_content_height, 0);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度由宽度按比例算出
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, content 2:1 at width 1080 gives 1080 * 1 / 2 = 540.
		int height = (int) (width * mContentHeight / mContentWidth);
		// Unlike AutoImageView, the width spec is passed on unchanged, so only the height is
		// forced.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
