package com.obrania.app.bean;

import java.io.Serializable;

/**
 * A serializable record of one gift pack: the game name, its id, the title, and the remaining and
 * already-sent counts. All fields are plain getter and setter pairs with no checks. The counts are
 * strings and are never parsed here.
 */
public class GameKaBean implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = -6057458158765600850L;
	private String gameName;
	private String kid;// 游戏礼包id
	private String title;// 礼包
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int is_time;// 是永久还是限时
	private String surplus;// 剩余
	private String alreadySend;// 已发
	private String info;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}

	public String getKid() {
		return kid;
	}

	public void setKid(String kid) {
		this.kid = kid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIs_time() {
		return is_time;
	}

	public void setIs_time(int is_time) {
		this.is_time = is_time;
	}

	public String getSurplus() {
		return surplus;
	}

	public void setSurplus(String surplus) {
		this.surplus = surplus;
	}

	public String getAlreadySend() {
		return alreadySend;
	}

	public void setAlreadySend(String alreadySend) {
		this.alreadySend = alreadySend;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
