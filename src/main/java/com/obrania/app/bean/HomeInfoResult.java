/*
 * Holds a decoded home-page response: a status code, a message, and three lists. Nothing is
 * validated, and any list not set stays null. Callers must check for null before iterating.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 
 * 首页接口的结果对象
 */
public class HomeInfoResult {

	/** 返回状态 */
	private int ret;
	/** 信息 */
	private String msg;
	
	private List<HomeImgBean> imgInfo;
	
	/**
	 * news and tops hold the same element type, so they differ only by the key they are filled
	 * from.
	 */
	private List<HomeCardBean> news;
	
	private List<HomeCardBean> tops;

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

	public List<HomeImgBean> getImgInfo() {
		return imgInfo;
	}

	public void setImgInfo(List<HomeImgBean> imgInfo) {
		this.imgInfo = imgInfo;
	}

	public List<HomeCardBean> getNews() {
		return news;
	}

	public void setNews(List<HomeCardBean> news) {
		this.news = news;
	}

	public List<HomeCardBean> getTops() {
		return tops;
	}

	public void setTops(List<HomeCardBean> tops) {
		this.tops = tops;
	}
	
}
