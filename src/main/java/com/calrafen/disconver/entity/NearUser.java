/*
 * Bean describing one user profile: a User object, several int counters, an optional Topic, String
 * fields and a long rscore, all private with getter and setter pairs. The fd field is the
 * exception, because it is public with no accessor and so is read and assigned directly.
 * NearResponse carries one NearUser as its result.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.User;

public class NearUser {

	/**
	 * The int counters default to 0, so a zero cannot be told apart from a value that was never
	 * set.
	 */
	private int friends;
	private User user;
	private int jionNum;
	private int createNum;
	private int blognum;
	private int fcount;
	private int myteamcount;
	
	/**
	 * teamleader is held as an int, not a boolean, so callers compare it against numbers.
	 */
	private int teamleader;
	/**
	 * topic and user are references that stay null until set, so readers must check them.
	 */
	private Topic topic;
	private String teamStr;
	private String dreaminfo;
	private String favorite;
	private long rscore;
	
	/**
	 * Unlike every other field here, fd is public and has no getter or setter, so code reading it
	 * accesses the field directly and must handle null.
	 */
	public UserFd fd;

	public int getFriends() {
		return friends;
	}

	public void setFriends(int friends) {
		this.friends = friends;
	}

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

	public String getTeamStr() {
		return teamStr;
	}

	public void setTeamStr(String teamStr) {
		this.teamStr = teamStr;
	}

	public String getDreaminfo() {
		return dreaminfo;
	}

	public void setDreaminfo(String dreaminfo) {
		this.dreaminfo = dreaminfo;
	}

	public String getFavorite() {
		return favorite;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public long getRscore() {
		return rscore;
	}

	public void setRscore(long rscore) {
		this.rscore = rscore;
	}

}
