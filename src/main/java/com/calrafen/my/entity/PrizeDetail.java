package com.calrafen.my.entity;

/**
 * A prize that can be bought with score.
 */
public class PrizeDetail {

	private long id;
	/** image URL */
	private String info;
	/** "name|address" of a link */
	private String addtext;
	/** price in score */
	private float rmb;
	/**
	 * Count of this prize; with num already given, total - num is left, e.g. 10 and 3 leave 7.
	 */
	private int total;
	/** already given */
	private int num;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getAddtext() {
		return addtext;
	}

	public void setAddtext(String addtext) {
		this.addtext = addtext;
	}

	/**
	 * A float, so a price such as 0.1 is held only approximately.
	 */
	public float getRmb() {
		return rmb;
	}

	public void setRmb(float rmb) {
		this.rmb = rmb;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
