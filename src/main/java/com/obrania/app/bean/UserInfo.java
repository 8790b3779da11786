/*
 * Holds the current user's type, id, token, name and head image. Login state comes only from
 * usertype, so isLogin never looks at uid or token.
 */
package com.obrania.app.bean;

import android.text.TextUtils;

/**
 * 当前用户 (App.mUserInfo)
 */
public class UserInfo {

	private String usertype;// "app"-未登录
	private String uid;
	private String token;
	private String username;
	private String headImg;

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

	public String getHeadImg() {
		return headImg;
	}

	public void setHeadImg(String headImg) {
		this.headImg = headImg;
	}

	/**
	 * 是否已登录
	 */
	public boolean isLogin() {
		// Null, empty and "app" all mean logged out; any other non-empty value, for example
		// "member", means logged in.
		return !TextUtils.isEmpty(usertype) && !"app".equals(usertype);
	}

}
