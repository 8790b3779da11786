/*
 * Holds a parsed search reply: ret and msg report the status, game lists SearchGameBean items and
 * kainfo lists SearchCardBean items.
 */
package com.obrania.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索接口的结果对象
 */
public class SearchResult implements Serializable {

	private static final long serialVersionUID = 1607226243217036893L;

	private int ret;// 返回状态
	private String msg;// 信息
	/**
	 * Both lists stay null until their setters run, so an absent list is null rather than empty.
	 */
	private List<SearchGameBean> game;
	private List<SearchCardBean> kainfo;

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

	public List<SearchGameBean> getGame() {
		return game;
	}

	public void setGame(List<SearchGameBean> game) {
		this.game = game;
	}

	public List<SearchCardBean> getKainfo() {
		return kainfo;
	}

	public void setKainfo(List<SearchCardBean> kainfo) {
		this.kainfo = kainfo;
	}

}
