/*
 * One carousel item as six String fields with plain getters and setters and no logic.
 */
package com.obrania.app.bean;

/**
 * 首页的轮播图
 */
public class HomeImgBean {

	private String title;
	/**
	 * A String, so compare it as text, e.g. "3".equals(header_type), rather than as a number;
	 * nothing here enforces the documented 1 to 7 range.
	 */
	private String header_type;// 1-7
	private String content;
	private String ad_url;
	private String click_url;
	private String litpic;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHeader_type() {
		return header_type;
	}

	public void setHeader_type(String header_type) {
		this.header_type = header_type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

}
