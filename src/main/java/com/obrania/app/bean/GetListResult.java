/*
 * Reply of the my-games request, with two lists of the same PhoneGameBean type, phone_game and
 * user_game, beside status and message. Either list is null until set, and nothing here merges or
 * deduplicates them.
 */
package com.obrania.app.bean;

import java.util.List;

/**
 * 我的游戏接口的结果对象
 */
public class GetListResult {

	private int ret;// 返回状态
	private String msg;// 信息
	private List<PhoneGameBean> phone_game;
	private List<PhoneGameBean> user_game;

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

	public List<PhoneGameBean> getPhone_game() {
		return phone_game;
	}

	public void setPhone_game(List<PhoneGameBean> phone_game) {
		this.phone_game = phone_game;
	}

	public List<PhoneGameBean> getUser_game() {
		return user_game;
	}

	public void setUser_game(List<PhoneGameBean> user_game) {
		this.user_game = user_game;
	}

}
