/*
 * Detail reply with status and message, id and gid, title and gamename, start and end times,
 * surplus and alradySend figures, and two text fields. All are Strings except ret, each with plain
 * accessors. It is Serializable, so a whole reply can be passed in an Intent or Bundle.
 */
package com.obrania.app.bean;

import java.io.Serializable;

/**
 * 礼包详情接口的结果对象
 */
public class KaInfoResult implements Serializable {

	/**
	 * Changing this value breaks reading back instances serialized earlier.
	 */
	private static final long serialVersionUID = 2785594934908226851L;

	private int ret;// 返回状态
	private String msg;// 信息
	private String id;// 礼包aid
	private String gid;
	private String title;
	private String gamename;
	private String litpic;
	/**
	 * Both times are seconds held as Strings, so a span needs parsing first, e.g. endtime "1000"
	 * minus starttime "400" gives 600 seconds, ten minutes.
	 */
	private String starttime;// 秒
	private String endtime;// 秒
	/**
	 * Text like the times, so parse before comparing, since "9" sorts after "10" as a string.
	 */
	private String surplus;// 剩余
	private String alradySend;// 已发
	private String info;// 内容
	private String usage;// 使用方法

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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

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

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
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

	public String getUsage() {
		return usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

}
