/*
 * One video entry with its address, url, litpic, title and publish time, every field a string;
 * Serializable so it can be written and read back whole.
 */
package com.obrania.app.bean;

import java.io.Serializable;

/**
 * 攻略视频
 */
public class VideoBean implements Serializable {

	private static final long serialVersionUID = 7408142916441925933L;

	private String shipingdizhi;// 视频地址
	private String url;
	private String litpic;
	private String title;
	/**
	 * Being seconds, it needs parsing and multiplying by 1000 for a java.util.Date: "60" is 60000
	 * ms.
	 */
	private String pubdate;// 秒

	public String getShipingdizhi() {
		return shipingdizhi;
	}

	public void setShipingdizhi(String shipingdizhi) {
		this.shipingdizhi = shipingdizhi;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPubdate() {
		return pubdate;
	}

	public void setPubdate(String pubdate) {
		this.pubdate = pubdate;
	}

}
