/*
 * One hot entry with name, gid and litpic strings and plain accessors; HotResult uses this type
 * for both of its lists.
 */
package com.obrania.app.bean;

/**
 * 热门游戏
 */
public class HotBean {

	private String name;
	private String gid;
	private String litpic;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

}
