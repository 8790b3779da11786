/*
 * Reply of the user message request: status, message and a MessageUserBean list that is null until
 * set. The result itself is not Serializable, though its elements are.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 用户消息接口的结果对象
 */
public class MessageUserResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private List<MessageUserBean> list;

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

	public List<MessageUserBean> getList() {
		return list;
	}

	public void setList(List<MessageUserBean> list) {
		this.list = list;
	}

}
