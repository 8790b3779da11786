/*
 * Fragment counterpart of the activity base: init inflates the layout, runs the same four hooks
 * with the root view passed to initViews, and returns that view for onCreateView. Its main-thread
 * handler drops messages once the fragment is no longer attached, so late network replies never
 * reach handleMsg.
 */
package com.obrania.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment的基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * 主线程的Handler，消息交给 handleMsg 处理；Fragment已不在Activity上时丢弃消息
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// handleMsg 里直接调用 getActivity()
			if (getActivity() == null) {
				return;
			}
			handleMsg(msg);
		}
	};

	/**
	 * 加载布局，然后依次调用 initParam、initViews、initListener、initData
	 * 
	 * @return 布局的根View，由 onCreateView 返回
	 */
	protected View init(LayoutInflater inflater, ViewGroup container, int layoutResId) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(layoutResId, container, false);
		initParam();
		initViews(view);
		initListener();
		initData();
		return view;
	}

	protected Handler getHandler() {
		return mHandler;
	}

	protected abstract void initParam();

	protected abstract void initViews(View view);

	protected abstract void initListener();

	protected abstract void initData();

	protected abstract void handleMsg(Message msg);

}
