/*
 * Reply holding status, message and a code string; code stays null unless the reply sets it, so
 * check it before showing it.
 */
package com.obrania.app.bean;

/**
 * 领卡接口的结果对象
 */
public class LingKaResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private String code;// 卡号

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
