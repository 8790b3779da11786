/*
 * Reply of the system message request: status, message and a MessageSystemBean list that is null
 * until set, so a missing list and an empty one need separate checks.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 系统消息接口的结果对象
 */
public class MessageSystemResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private List<MessageSystemBean> list;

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

	public List<MessageSystemBean> getList() {
		return list;
	}

	public void setList(List<MessageSystemBean> list) {
		this.list = list;
	}

}
