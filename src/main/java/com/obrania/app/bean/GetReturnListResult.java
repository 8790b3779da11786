/*
 * Reply of the feedback reply list request. It pairs one AdviceInfoBean under info with a
 * ReturnBean list under list, beside status and message, and both stay null until set.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 反馈回复列表接口的结果对象
 */
public class GetReturnListResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private AdviceInfoBean info;
	private List<ReturnBean> list;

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

	public AdviceInfoBean getInfo() {
		return info;
	}

	public void setInfo(AdviceInfoBean info) {
		this.info = info;
	}

	public List<ReturnBean> getList() {
		return list;
	}

	public void setList(List<ReturnBean> list) {
		this.list = list;
	}

}
