/*
 * One entry of the card box list: five fields with plain getters and setters and no logic.
 */
package com.obrania.app.bean;

/**
 * 卡箱里的礼包
 */
public class CardBoxBean {

	private String litpic;
	/**
	 * An int, so it reads 0 when unset; only 1 is documented and nothing here limits the range.
	 */
	private int is_time_end;// 1-已过期
	private String code;
	private String title;
	private String endtime_read;

	public String getLitpic() {
		return litpic;
	}

	public void setLitpic(String litpic) {
		this.litpic = litpic;
	}

	public int getIs_time_end() {
		return is_time_end;
	}

	public void setIs_time_end(int is_time_end) {
		this.is_time_end = is_time_end;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEndtime_read() {
		return endtime_read;
	}

	public void setEndtime_read(String endtime_read) {
		this.endtime_read = endtime_read;
	}

}
