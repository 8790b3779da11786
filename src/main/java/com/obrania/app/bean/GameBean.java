/*
 * Describes one game as seven String fields with plain getters and setters. It keeps both id and
 * gid, and values such as apkSize stay as text.
 */
package com.obrania.app.bean;

/**
 * 游戏对象
 */
public class GameBean {

	private String id;
	private String gid;
	private String name;
	private String litpic;
	private String gameType;
	/**
	 * Per the note this is a hash, so matching it against an installed app means hashing that
	 * app's package name the same way first.
	 */
	private String packageName;// 包名的md5
	private String apkSize;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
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

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

}
