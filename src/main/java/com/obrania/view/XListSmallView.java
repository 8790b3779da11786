/*
 * Same pull-to-refresh list as XListView, built through its protected constructor with the small
 * footer layout and footer hint.
 */
package com.obrania.view;

import android.content.Context;
import android.util.AttributeSet;

import com.obrania.app.R;

/**
 * 底部较小的XListView
 */
public class XListSmallView extends XListView {

	public XListSmallView(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.xlistview_small_footer, R.string.xlistview_footer_small_hint_normal);
	}
}
