/*
 * Reply of the feedback list request: status, message, a num value kept as a String, and the
 * InfoBean entries under info. num needs parsing before any arithmetic, and info is null until
 * set.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 反馈列表接口的结果对象
 */
public class FeedBackInfoResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private String num;
	private List<InfoBean> info;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public List<InfoBean> getInfo() {
		return info;
	}

	public void setInfo(List<InfoBean> info) {
		this.info = info;
	}

}
