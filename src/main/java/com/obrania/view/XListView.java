/*
 * A ListView with a pull-down header and a load-more footer. While the first row is visible,
 * finger moves change the header container's height. On release past the header content's measured
 * height, it sets mRefreshing and calls onRefresh, and resetHeaderHeight then animates the height
 * through mScroller and mScrollRunnable to that content height or to zero. The footer stays hidden
 * until showFooterView; a footer click, or the list coming to rest on its last row, calls
 * onLoadMore through startLoadMore. A listener must be set before either can fire, and each stays
 * blocked until stopRefresh or stopLoadMore.
 */
package com.obrania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.obrania.app.R;

/**
 * 下拉刷新、点击或滑到底部加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉的阻尼 */
	private static final float OFFSET_RATIO = 1.8f;
	/**
	 * Milliseconds for the header to spring back.
	 */
	private static final int SCROLL_DURATION = 400;

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * -1 means no baseline y is stored; it is reset on release.
	 */
	private float mLastY = -1;

	// 头部，mHeaderView是高度可变的容器
	private View mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Full height of the header content. It is 0 until a layout gives it a size, and the refresh
	 * threshold is off while it is 0.
	 */
	private int mHeaderViewHeight;
	private boolean mRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHint;
	private int mFooterHintNormal;
	private boolean mFooterAdded = false;
	private boolean mFooterShown = false;
	private boolean mLoading = false;

	/**
	 * Applies one animation step to the header height about every 16 ms until mScroller finishes.
	 */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setHeaderHeight(mScroller.getCurrY());
				postDelayed(this, 16);
			}
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.xlistview_footer, R.string.xlistview_footer_hint_normal);
	}

	protected XListView(Context context, AttributeSet attrs, int footerLayout, int footerHintNormal) {
		super(context, attrs);
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// The list is its own scroll listener; a later setOnScrollListener call replaces it and
		// stops load-more on scroll.
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// 容器高度为0时完全隐藏，下拉时逐渐变高；外面再包一层，ListView才会按这个高度显示
		LinearLayout headerWrapper = new LinearLayout(context);
		headerWrapper.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// As the first header, it sits at list position 0, which is what the touch code's
		// getFirstVisiblePosition() == 0 checks; false keeps it from being selectable.
		addHeaderView(headerWrapper, null, false);
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Ignores 0 so a collapsed header does not wipe the stored height; the listener
				// stays registered and updates on later layouts.
				if (mHeaderContent.getHeight() > 0) {
					mHeaderViewHeight = mHeaderContent.getHeight();
				}
			}
		});

		mFooterHintNormal = footerHintNormal;
		mFooterView = inflater.inflate(footerLayout, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// 在showFooterView之前不显示
		mFooterContent.setVisibility(View.GONE);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证在最后
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * 显示底部的加载更多
	 */
	public void showFooterView() {
		mFooterShown = true;
		mFooterContent.setVisibility(View.VISIBLE);
		if (!mLoading) {
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(mFooterHintNormal);
		}
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		// Does nothing unless a refresh is running, so extra calls have no effect.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			resetHeaderHeight();
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterHint.setVisibility(View.VISIBLE);
			mFooterHint.setText(mFooterHintNormal);
		}
	}

	/**
	 * 头部显示的上次刷新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
	}

	private void startLoadMore() {
		// Ignored during a load or before showFooterView; setXListViewListener must have been
		// called by this point.
		if (mLoading || !mFooterShown) {
			return;
		}
		mLoading = true;
		mFooterProgressBar.setVisibility(View.VISIBLE);
		mFooterHint.setVisibility(View.GONE);
		mListener.onLoadMore();
	}

	private int getHeaderHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Clamped at 0, so pushing up past closed keeps the header collapsed.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		setHeaderHeight((int) delta + getHeaderHeight());
		if (!mRefreshing) {
			// 超过头部高度时提示松开刷新
			if (mHeaderViewHeight > 0 && getHeaderHeight() > mHeaderViewHeight) {
				mHeaderHint.setText(R.string.xlistview_header_hint_ready);
			} else {
				mHeaderHint.setText(R.string.xlistview_header_hint_normal);
			}
		}
		// Keeps the list at its top while the header grows, so rows move down rather than scroll.
		setSelection(0);
	}

	/**
	 * 头部回弹：刷新中停在头部高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderHeight();
		if (height == 0) {
			return;
		}
		// While refreshing, a header at or below full height stays where it is; only an over-pull
		// is animated back.
		if (mRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// For example, released at 150 with content height 100: a refresh goes from 150 to 100,
		// otherwise from 150 to 0, over 400 ms.
		int finalHeight = mRefreshing ? mHeaderViewHeight : 0;
		// Cancels any running step first so two runnables never drive the height at once.
		removeCallbacks(mScrollRunnable);
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		post(mScrollRunnable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If the first event after a reset is not ACTION_DOWN, it becomes the baseline, so its
		// delta is 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only at the top row, with the header open or the finger moving down; a 36 px
			// move adds 36 / 1.8 = 20 px.
			if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)) {
				mScroller.forceFinished(true);
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A refresh starts only on release past full height, and never while one is
				// already running.
				if (!mRefreshing && mHeaderViewHeight > 0 && getHeaderHeight() > mHeaderViewHeight) {
					mRefreshing = true;
					mHeaderArrow.setVisibility(View.INVISIBLE);
					mHeaderProgressBar.setVisibility(View.VISIBLE);
					mHeaderHint.setText(R.string.xlistview_header_hint_loading);
					mListener.onRefresh();
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 手动滑到底部时加载更多
		if (scrollState == SCROLL_STATE_IDLE && !mRefreshing && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Each callback should end with stopRefresh or stopLoadMore; until then the matching gesture
	 * does nothing.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
