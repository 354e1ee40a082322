/*
 * Serializable bean for one wish, the element type of WishResponse.WishList. Gson fills the
 * private fields from JSON keys with the same names. The app reads and writes them only through
 * the plain getters and setters.
 */
package com.calrafen.wish.entity;

import java.io.Serializable;

/**
 * A wish (when and where a user wants to do sport).
 */
public class WishDetail implements Serializable {

	/**
	 * Boxed Long, so a wish parsed without a userid keeps null here, and unboxing getUserid into a
	 * long would then throw. The int fields below fall back to 0 instead.
	 */
	private Long userid;
	private String uname;
	private String ulogo;
	private int sex;
	/**
	 * Reads 0 both when the server sends 0 and when age is missing from the JSON.
	 */
	private int age;
	private String sporttype;
	private String weekstr;
	private String info;
	/** tags joined by "|" */
	private String tag;
	/**
	 * Kept as the text the server sends; nothing here parses it.
	 */
	private String uptime;
	/** "lnt lat" */
	private String position;

	public Long getUserid() {
		return userid;
	}

	public void setUserid(Long userid) {
		this.userid = userid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getUlogo() {
		return ulogo;
	}

	public void setUlogo(String ulogo) {
		this.ulogo = ulogo;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getSporttype() {
		return sporttype;
	}

	public void setSporttype(String sporttype) {
		this.sporttype = sporttype;
	}

	public String getWeekstr() {
		return weekstr;
	}

	public void setWeekstr(String weekstr) {
		this.weekstr = weekstr;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}
}
