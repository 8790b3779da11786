/*
 * Reply holding status, message and num, where num is a String that must be parsed before any
 * arithmetic.
 */
package com.obrania.app.bean;

/**
 * 反馈数量接口的结果对象
 */
public class GetNumResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private String num;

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

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

}
