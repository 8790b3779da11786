/*
 * A horizontal AdapterView that creates one view per adapter item up front, places them left to
 * right shifted by mOffsetX, and scrolls by changing that offset and re-placing them, with no view
 * recycling. A GestureDetector turns drags into scrollToX calls, flings into Scroller steps run by
 * mFlingRunnable, and taps into item clicks. setAdapter only marks the data as changed; the next
 * onMeasure rebuilds the children, and layoutChildren records the content width that limits
 * scrolling.
 */
package com.obrania.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向排列的列表，可以左右滑动
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged = true;
	/** 当前滑动的距离 */
	private int mOffsetX = 0;
	/** 所有子项的总宽度 */
	private int mContentWidth = 0;
	private Scroller mScroller;
	private GestureDetector mGestureDetector;

	/**
	 * Steps the fling about every 16 ms until the Scroller finishes; onDown ends it early.
	 */
	private Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollToX(mScroller.getCurrX());
				postDelayed(this, 16);
			}
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left is positive
				// and raises the offset.
				scrollToX(mOffsetX + (int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Negated because the offset grows as content moves left; the bounds are 0 to
				// getMaxX(), with y fixed at 0.
				mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, getMaxX(), 0, 0);
				post(mFlingRunnable);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// 找出点中的子项
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index equals the adapter position, since fillChildren adds one
						// child per item in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 设置adapter后生成所有子项
	 */
	private void fillChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// No convertView is passed, so each item gets a new view and all of them are kept
				// at once.
				View child = mAdapter.getView(i, null, this);
				LayoutParams lp = child.getLayoutParams();
				// Views inflated without a parent have no LayoutParams, so wrap_content is
				// assumed.
				if (lp == null) {
					lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, lp, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// A fixed width is exact; otherwise it is unspecified, so match_parent and
			// wrap_content both get the child's natural width.
			int childWidthSpec = lp.width >= 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			// Height follows the usual rules: a fixed height is exact, an unconstrained parent
			// passes that on, match_parent under an exact parent fills heightSize, and anything
			// else is capped at heightSize.
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == LayoutParams.MATCH_PARENT && heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = maxHeight + getPaddingTop() + getPaddingBottom();
		// Takes the whole offered width; the height is the tallest child plus padding, resolved
		// against the parent's spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutChildren();
	}

	/**
	 * 按当前滑动距离从左到右排列子项
	 */
	private void layoutChildren() {
		// With left padding 10, offset 50 and widths 100 and 120, the left edges are -40 and 60.
		int x = getPaddingLeft() - mOffsetX;
		int y = getPaddingTop();
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w;
			total += w;
		}
		mContentWidth = total;
	}

	private int getMaxX() {
		// For example, 500 px of content in a 320 px view with 10 px padding on each side gives
		// 500 - 300 = 200; narrower content gives 0.
		return Math.max(0, mContentWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void scrollToX(int x) {
		// Clamped to 0..getMaxX(); an unchanged offset skips relayout, so a fling pinned at an
		// edge does no work.
		int newX = Math.max(0, Math.min(x, getMaxX()));
		if (newX != mOffsetX) {
			mOffsetX = newX;
			layoutChildren();
			invalidate();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event even when a child consumed it, so drags over clickable
		// children still scroll.
		handled |= mGestureDetector.onTouchEvent(ev);
		return handled;
	}
}
