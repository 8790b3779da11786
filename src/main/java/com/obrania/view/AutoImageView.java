/*
 * An ImageView sized from its width alone: the measured height is the width times a
 * height-to-width ratio set in XML or in code.
 */
package com.obrania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obrania.app.R;

/**
 * 按pic_width:pic_height保持宽高比的ImageView
 */
public class AutoImageView extends ImageView {

	private float mPicWidth;
	private float mPicHeight;

	public AutoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoImageView);
		mPicWidth = a.getFloat(R.styleable.AutoImageView_pic_width, 0);
		mPicHeight = a.getFloat(R.styleable.AutoImageView_pic_height, 0);
		// The TypedArray goes back to its pool here and must not be read afterwards.
		a.recycle();
	}

	public AutoImageView(Context context, float width, float height) {
		super(context);
		mPicWidth = width;
		mPicHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度由宽度按比例算出
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// For example, ratio 16:9 at width 720 gives 720 * 9 / 16 = 405; the cast drops any
		// fraction.
		int height = (int) (width * mPicHeight / mPicWidth);
		// Both specs are EXACTLY, so the parent's width mode is ignored and the view takes the
		// full offered width.
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}
}
