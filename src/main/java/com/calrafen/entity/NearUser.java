/*
 * Profile payload for one user: the User record, the int counters jionNum, createNum, blognum,
 * fcount and myteamcount, an int teamleader and one Topic. Each counter defaults to 0 when it is
 * not set, so a missing value looks the same as a real zero.
 */
package com.calrafen.entity;

public class NearUser {
	
	private User user;
	private int jionNum;
	private int createNum;
	private int blognum;
	private int fcount;
	private int myteamcount;
	/**
	 * An int, not a boolean; its values are not checked here.
	 */
	private int teamleader;
	private Topic topic;
	public User getUser() {
		return user;
	}
	public void setUser(User user) {
		this.user = user;
	}
	public int getJionNum() {
		return jionNum;
	}
	public void setJionNum(int jionNum) {
		this.jionNum = jionNum;
	}
	public int getCreateNum() {
		return createNum;
	}
	public void setCreateNum(int createNum) {
		this.createNum = createNum;
	}
	public int getBlognum() {
		return blognum;
	}
	public void setBlognum(int blognum) {
		this.blognum = blognum;
	}
	public int getFcount() {
		return fcount;
	}
	public void setFcount(int fcount) {
		this.fcount = fcount;
	}
	public int getMyteamcount() {
		return myteamcount;
	}
	public void setMyteamcount(int myteamcount) {
		this.myteamcount = myteamcount;
	}
	public int getTeamleader() {
		return teamleader;
	}
	public void setTeamleader(int teamleader) {
		this.teamleader = teamleader;
	}
	public Topic getTopic() {
		return topic;
	}
	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	
	
}
