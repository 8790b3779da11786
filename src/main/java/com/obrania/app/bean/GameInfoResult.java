/*
 * Reply of the game detail request: status and message, the game's descriptive strings, a focus
 * flag, an img list, a ka object and a video list, all behind plain getters and setters. It
 * implements Serializable so a whole reply can travel in an Intent or Bundle.
 */
package com.obrania.app.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 游戏详情接口的结果对象
 */
public class GameInfoResult implements Serializable {

	/**
	 * Changing this value makes instances serialized earlier fail to read back.
	 */
	private static final long serialVersionUID = -821763780228348770L;

	private int ret;// 返回状态
	private String msg;// 信息
	private String id;
	private String name;
	private String litpic;
	/**
	 * Reads 0 until set, so an absent value looks like the first documented state; nothing here
	 * rejects other numbers.
	 */
	private int focus;// 0-未关注 1-已关注
	private String gameType;
	private String info;
	private String apkSize;
	private List<String> img;
	private String downloadUrl;
	private String click_url;
	/**
	 * Serializing this object also writes ka and the video list, so their element types must be
	 * Serializable too, or writeObject throws NotSerializableException.
	 */
	private KaList ka;
	private List<VideoBean> video;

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

	public int getFocus() {
		return focus;
	}

	public void setFocus(int focus) {
		this.focus = focus;
	}

	public String getGameType() {
		return gameType;
	}

	public void setGameType(String gameType) {
		this.gameType = gameType;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getApkSize() {
		return apkSize;
	}

	public void setApkSize(String apkSize) {
		this.apkSize = apkSize;
	}

	public List<String> getImg() {
		return img;
	}

	public void setImg(List<String> img) {
		this.img = img;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public KaList getKa() {
		return ka;
	}

	public void setKa(KaList ka) {
		this.ka = ka;
	}

	public List<VideoBean> getVideo() {
		return video;
	}

	public void setVideo(List<VideoBean> video) {
		this.video = video;
	}

}
