/*
 * One system message with kid, url and title strings and plain accessors.
 */
package com.obrania.app.bean;

/**
 * 系统消息
 */
public class MessageSystemBean {

	/**
	 * Compare with "0".equals(kid), since == checks references, not text.
	 */
	private String kid;// "0"-链接
	private String url;
	private String title;

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
