/*
 * Same setup as the plain activity base, but on the support FragmentActivity so subclasses can use
 * getSupportFragmentManager. init sets the layout and then runs initParam, initViews, initListener
 * and initData in that order, and messages sent through getHandler reach handleMsg on the main
 * thread.
 */
package com.obrania.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * FragmentActivity的基类
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * 主线程的Handler，消息交给 handleMsg 处理
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			handleMsg(msg);
		}
	};

	/**
	 * 设置布局，然后依次调用 initParam、initViews、initListener、initData
	 */
	protected void init(int layoutResId) {
		setContentView(layoutResId);
		initParam();
		initViews();
		initListener();
		initData();
	}

	protected Handler getHandler() {
		return mHandler;
	}

	protected abstract void initParam();

	protected abstract void initViews();

	protected abstract void initListener();

	protected abstract void initData();

	protected abstract void handleMsg(Message msg);

}
