/*
 * Holds the reply of the ad page request: an int status and a message plus five more strings, each
 * with a plain getter and setter and no logic. Because it is Serializable, a whole reply can be
 * put into an Intent or Bundle.
 */
package com.obrania.app.bean;

import java.io.Serializable;

/**
 * 广告页接口的结果对象
 */
public class AdPageResult implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -8375401781902674751L;

	private int ret;// 返回状态
	private String msg;// 信息
	private String title;
	private String litpic;
	private String info;
	private String click_url;
	private String ad_url;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

}
