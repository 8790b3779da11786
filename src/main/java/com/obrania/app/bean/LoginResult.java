/*
 * Login reply: an int status plus six Strings, among them uid, token and username, with plain
 * getters and setters and no logic. Unlike the Serializable replies in this package, it implements
 * no interface, so it cannot be put into an Intent as a Serializable extra.
 */
package com.obrania.app.bean;

/**
 * 登录接口的结果对象
 */
public class LoginResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private String usertype;
	private String uid;
	private String token;
	private String username;
	private String header_img;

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

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getHeader_img() {
		return header_img;
	}

	public void setHeader_img(String header_img) {
		this.header_img = header_img;
	}

}
