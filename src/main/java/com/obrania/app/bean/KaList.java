/*
 * Wraps a GameKaBean list and a sum string. It is Serializable so it can be written as
 * GameInfoResult's ka field, which succeeds only if GameKaBean is Serializable too.
 */
package com.obrania.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏的礼包列表
 */
public class KaList implements Serializable {

	private static final long serialVersionUID = 5256872451442786962L;

	private List<GameKaBean> list;
	private String sum;

	public List<GameKaBean> getList() {
		return list;
	}

	public void setList(List<GameKaBean> list) {
		this.list = list;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

}
