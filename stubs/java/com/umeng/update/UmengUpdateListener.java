// Stand-in for the update-check service (like an app store): the listener for its answer.
package com.umeng.update;

public interface UmengUpdateListener {

	/** code 1 = 已是最新版本 */
	void onUpdateReturned(int code, UpdateResponse response);
}
