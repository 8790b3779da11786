/*
 * Holds one reply to a feedback item as five string fields with getters and setters and no checks.
 * It is Serializable, and ReturnBean extends it without adding any fields.
 */
package com.obrania.app.bean;

import java.io.Serializable;

/**
 * 反馈的回复
 */
public class ReplyBean implements Serializable {

	/**
	 * Fixed so that serialized data stays readable while this class is unchanged; ReturnBean
	 * declares its own value.
	 */
	private static final long serialVersionUID = 7246030913025173258L;

	private String username;
	private String reply;
	private String content;
	private String sid;
	private String appid;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

}
