/*
 * One feedback post as Strings, an is_good int and a ReplyBean list, with plain getters and
 * setters. It is Serializable, so writing an instance also writes the reply list, and its
 * ReplyBean elements must be Serializable too.
 */
package com.obrania.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 反馈
 */
public class InfoBean implements Serializable {

	/**
	 * Changing this value breaks reading back instances serialized before.
	 */
	private static final long serialVersionUID = -1402654442889429672L;

	private String id;
	private String litpic;
	private String username;
	private String title;
	private String img;
	/**
	 * Held as text, so to get milliseconds parse it as a long and multiply by 1000, e.g. "90"
	 * gives 90000. An int would overflow for values above 2147483 seconds.
	 */
	private String time;// 秒
	private int is_good;// 0-未赞
	private String good;
	private List<ReplyBean> reply;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIs_good() {
		return is_good;
	}

	public void setIs_good(int is_good) {
		this.is_good = is_good;
	}

	public String getGood() {
		return good;
	}

	public void setGood(String good) {
		this.good = good;
	}

	public List<ReplyBean> getReply() {
		return reply;
	}

	public void setReply(List<ReplyBean> reply) {
		this.reply = reply;
	}

}
