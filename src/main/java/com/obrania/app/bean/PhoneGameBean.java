/*
 * One game in the my-games lists as seven Strings with plain accessors. It shares most of
 * GameBean's fields but has no id and adds is_lika.
 */
package com.obrania.app.bean;

/**
 * 我的游戏
 */
public class PhoneGameBean {

	private String gid;
	private String litpic;
	private String name;
	private String gameType;
	private String packageName;// 包名的md5
	/**
	 * A String flag, so test with "1".equals(is_lika), which also copes with null; only "1"
	 * carries the documented meaning.
	 */
	private String is_lika;// "1"-有礼包
	private String apkSize;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIs_lika() {
		return is_lika;
	}

	public void setIs_lika(String is_lika) {
		this.is_lika = is_lika;
	}

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

}
