/*
 * One home-screen entry of seven Strings with plain getters and setters and no logic.
 */
package com.obrania.app.bean;

/**
 * 首页的礼包
 */
public class HomeCardBean {

	private String aid;
	private String litpic;
	private String gamename;
	private String title;
	/**
	 * surplus and alradySend are text, so a caller deriving a share must parse both first, e.g.
	 * "30" left and "70" sent give 30 / (30 + 70) = 30% left.
	 */
	private String surplus;// 剩余
	private String alradySend;// 已发
	private String info;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getGamename() {
		return gamename;
	}

	public void setGamename(String gamename) {
		this.gamename = gamename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
