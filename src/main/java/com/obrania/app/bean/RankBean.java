/*
 * One ranking row of five Strings with plain accessors. surplus and alradySend are text, so
 * ordering by them needs parsing: "9" sorts after "10" as strings but before it as numbers.
 */
package com.obrania.app.bean;

/**
 * 礼包排行
 */
public class RankBean {

	private String title;
	private String gamename;
	private String surplus;// 剩余
	private String alradySend;// 已发
	private String aid;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGamename() {
		return gamename;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public String getAlradySend() {
		return alradySend;
	}

	public void setAlradySend(String alradySend) {
		this.alradySend = alradySend;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

}
