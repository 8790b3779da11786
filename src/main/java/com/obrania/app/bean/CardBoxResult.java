/*
 * Reply of the card box request: status, message and a CardBoxBean list. The list stays null
 * unless set, so callers must check it before iterating.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 卡箱接口的结果对象
 */
public class CardBoxResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private List<CardBoxBean> list;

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

	public List<CardBoxBean> getList() {
		return list;
	}

	public void setList(List<CardBoxBean> list) {
		this.list = list;
	}

}
