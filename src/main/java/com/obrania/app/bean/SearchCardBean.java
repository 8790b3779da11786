/*
 * A serializable, sortable record for search results. Its natural order puts cards with more
 * remaining items first. The remaining and sent counts are stored as strings and are parsed only
 * when comparing.
 */
package com.obrania.app.bean;

import java.io.Serializable;

/**
 * 搜索时的卡牌对象
 */
public class SearchCardBean implements Serializable, Comparable<SearchCardBean> {
	
	/**
	 * Fixed so that serialized instances stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 6508532422126128909L;
	
	private String aid;
	
	private String id; 
	
	private String attachtitle; 
	
	private String surplus; 
	
	private String alradySend; 
	
	private String info;
	
	//出抽时间
	private int out_time;
	
	private String litpic;
	
	// 1-个人中心礼包,,,,,,2-限时有好礼,,,,,,3-游戏主页 ,,,,,- 礼包
	private int is_time;

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}
	
	public String getAttachtitle() {
		return attachtitle;
	}

	public void setAttachtitle(String attachtitle) {
		this.attachtitle = attachtitle;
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

	public int getOut_time() {
		return out_time;
	}

	public void setOut_time(int out_time) {
		this.out_time = out_time;
	}

	public int getIs_time() {
		return is_time;
	}

	public void setIs_time(int is_time) {
		this.is_time = is_time;
	}

	@Override
	public int compareTo(SearchCardBean another) {
		int s1 = 0;
		int s2 = 0;
		try {
			s1 = Integer.valueOf(this.getSurplus());
			s2 = Integer.valueOf(another.getSurplus());
		} catch (NumberFormatException e) {
		}
		return s2 - s1;
	}

}
