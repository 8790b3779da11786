/*
 * One user message as four Strings with plain accessors. It is Serializable, and since every field
 * is a String, an instance can be written whole, e.g. into an Intent extra.
 */
package com.obrania.app.bean;

import java.io.Serializable;

/**
 * 用户消息
 */
public class MessageUserBean implements Serializable {

	/**
	 * Changing this value breaks reading back instances serialized earlier.
	 */
	private static final long serialVersionUID = 8408702391909499125L;

	private String id;
	private String sid;
	private String source_name;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getSource_name() {
		return source_name;
	}

	public void setSource_name(String source_name) {
		this.source_name = source_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
