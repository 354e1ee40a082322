/*
 * Data holder for one followed user: id, name, avatar and sex, all kept as text.
 */
package com.calrafen.main.entity;

/**
 * One followed user.
 */
public class AttentionDetail {

	/**
	 * The id is a String here, while User and NUser hold their ids as longs.
	 */
	private String userid;
	private String username;
	private String logo;
	private String sex;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
