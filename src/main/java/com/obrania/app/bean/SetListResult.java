/*
 * Holds the reply to the app-list upload: ret and msg report the status, and game_web and game_360
 * are two separate GameBean lists, each null until its setter is called.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 上传应用列表接口的结果对象
 */
public class SetListResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private List<GameBean> game_web;
	private List<GameBean> game_360;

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

	public List<GameBean> getGame_web() {
		return game_web;
	}

	public void setGame_web(List<GameBean> game_web) {
		this.game_web = game_web;
	}

	public List<GameBean> getGame_360() {
		return game_360;
	}

	public void setGame_360(List<GameBean> game_360) {
		this.game_360 = game_360;
	}

}
