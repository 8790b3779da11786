/*
 * Reply of the ranking request: status, message and a RankBean list under info, which is null
 * until set.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 礼包排行接口的结果对象
 */
public class RankResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private List<RankBean> info;

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public List<RankBean> getInfo() {
		return info;
	}

	public void setInfo(List<RankBean> info) {
		this.info = info;
	}

}
