/*
 * Plain record of a friend: user id, nick, logo path, sex code and signature. Only the user id has
 * a setter; the other fields are read-only here.
 */
package com.calrafen.my.entity;

/**
 * A friend of a user.
 */
public class FriendsDetail {

	private long myuserid;
	private String nick;
	private String logo;
	private int sex;
	private String signstr;

	public long getMyuserid() {
		return myuserid;
	}

	public void setMyuserid(long myuserid) {
		this.myuserid = myuserid;
	}

	public String getNick() {
		return nick;
	}

	public String getLogo() {
		return logo;
	}

	public int getSex() {
		return sex;
	}

	public String getSignstr() {
		return signstr;
	}
}
