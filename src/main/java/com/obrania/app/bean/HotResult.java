/*
 * Reply of the hot search request: status, message and two HotBean lists, info and imgHot, which
 * share one element type. Each list is null until set.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 热门搜索接口的结果对象
 */
public class HotResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private List<HotBean> info;
	private List<HotBean> imgHot;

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

	public List<HotBean> getInfo() {
		return info;
	}

	public void setInfo(List<HotBean> info) {
		this.info = info;
	}

	public List<HotBean> getImgHot() {
		return imgHot;
	}

	public void setImgHot(List<HotBean> imgHot) {
		this.imgHot = imgHot;
	}

}
