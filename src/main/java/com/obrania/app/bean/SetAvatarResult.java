/*
 * Holds the reply to an avatar upload: ret and msg report the status, and header_img holds the
 * image string the server returns. Unlike the search beans, it is not Serializable.
 */
package com.obrania.app.bean;

/**
 * 上传头像接口的结果对象
 */
public class SetAvatarResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private String header_img;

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

	public String getHeader_img() {
		return header_img;
	}

	public void setHeader_img(String header_img) {
		this.header_img = header_img;
	}

}
