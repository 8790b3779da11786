package com.obrania.app.bean;

/**
 * 反馈详情的回复，字段与 ReplyBean 相同
 */
public class ReturnBean extends ReplyBean {

	/**
	 * Adds no fields. Its own serialVersionUID makes it a separate serialized class from
	 * ReplyBean.
	 */
	private static final long serialVersionUID = 1L;
}
