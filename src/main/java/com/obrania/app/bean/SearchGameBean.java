/*
 * One game in a search result, with aid, litpic and name kept as plain strings; SearchResult
 * carries a list of these in its game field and, like it, is Serializable.
 */
package com.obrania.app.bean;

import java.io.Serializable;

/**
 * 搜索到的游戏
 */
public class SearchGameBean implements Serializable {

	private static final long serialVersionUID = -3015855823227600964L;

	private String aid;
	private String litpic;
	private String name;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
