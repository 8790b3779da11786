/*
 * Bundles the inputs for posting a comment or reply into plain fields with getters and setters; it
 * holds no logic and checks nothing.
 */
package com.obrania.app.bean;

/**
 * 评论/回复的请求参数
 */
public class AddCommentParam {

	private String tid;
	/**
	 * An int that reads 0 until set, which is the first listed code; nothing here rejects values
	 * outside 0 to 3.
	 */
	private int type;// 0-无 1-新反馈 2-评论 3-回复楼层
	private String title;
	private String sid;
	private String hash_key;
	private String floorName;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getHash_key() {
		return hash_key;
	}

	public void setHash_key(String hash_key) {
		this.hash_key = hash_key;
	}

	public String getFloorName() {
		return floorName;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

}
