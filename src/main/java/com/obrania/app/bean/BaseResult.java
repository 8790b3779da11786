/*
 * Smallest reply shape, an int status and a message; ret reads 0 and msg reads null when never
 * set.
 */
package com.obrania.app.bean;

/**
 * 只有状态和信息的结果对象
 */
public class BaseResult {

	private int ret;// 返回状态
	private String msg;// 信息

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

}
