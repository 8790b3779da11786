/*
 * A plain data holder of seven string fields with getters and setters and no logic. It has no
 * constructor of its own, so any field left unset reads as null. Values are simply stored and
 * returned as given.
 */
package com.obrania.app.bean;

public class AdviceInfoBean {
	
	private String username;
	
	private String img;

	private String hash_key;
	
	private String title;
	
	private String webuid;
	
	private String litpic;
	
	private String login_source;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getHash_key() {
		return hash_key;
	}

	public void setHash_key(String hash_key) {
		this.hash_key = hash_key;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getWebuid() {
		return webuid;
	}

	public void setWebuid(String webuid) {
		this.webuid = webuid;
	}
	
	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getLogin_source() {
		return login_source;
	}

	public void setLogin_source(String login_source) {
		this.login_source = login_source;
	}

	
}
