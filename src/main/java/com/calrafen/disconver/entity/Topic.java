/*
 * Holds one topic as plain fields with getters and setters. Two fields arrive as JSON text,
 * userinfo and voteinfo, and getUserInfoBean and getVoteInfoBean parse them with Gson on every
 * call. Other multi-valued fields are packed strings that callers must split themselves, such as
 * photos and position. tag is the only public field and has no accessor.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.User;
import com.google.gson.Gson;

/**
 * A topic (post, vote or action topic) of a group or user.
 */
public class Topic {

	/** tag name */
	public String tag;

	/**
	 * If Gson fills this object, primitive fields such as id, teamid, actionid and createtime stay
	 * 0 when the JSON leaves them out, because Gson keeps missing members at their defaults.
	 */
	private long id;
	/** 1: action topic, 3: vote */
	private int type;
	private String name;
	private String info;
	/** image URLs joined by "|" */
	private String photos;
	private String logo;
	private long userid;
	/** JSON text of the author (a User) */
	private String userinfo;
	private long teamid;
	private String teamname;
	private String rteamname;
	private long actionid;
	private long createtime;
	/** "lnt lat" */
	private String position;
	private String dist;
	/** 1: hot */
	private int hot;
	private int status;
	private String see;
	private int zan;
	private String zaninfo;
	private int comment;
	private int comments;
	/** number of voters */
	private int jionnum;
	/** JSON text of the vote (a VoteInfo) */
	private String voteinfo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getPhotos() {
		return photos;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(String userinfo) {
		this.userinfo = userinfo;
	}

	public long getTeamid() {
		return teamid;
	}

	public void setTeamid(long teamid) {
		this.teamid = teamid;
	}

	public String getTeamname() {
		return teamname;
	}

	public void setTeamname(String teamname) {
		this.teamname = teamname;
	}

	public String getRteamname() {
		return rteamname;
	}

	public void setRteamname(String rteamname) {
		this.rteamname = rteamname;
	}

	public long getActionid() {
		return actionid;
	}

	public void setActionid(long actionid) {
		this.actionid = actionid;
	}

	public long getCreatetime() {
		return createtime;
	}

	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public int getHot() {
		return hot;
	}

	public void setHot(int hot) {
		this.hot = hot;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSee() {
		return see;
	}

	public void setSee(String see) {
		this.see = see;
	}

	public int getZan() {
		return zan;
	}

	public void setZan(int zan) {
		this.zan = zan;
	}

	public String getZaninfo() {
		return zaninfo;
	}

	public void setZaninfo(String zaninfo) {
		this.zaninfo = zaninfo;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getComments() {
		return comments;
	}

	public void setComments(int comments) {
		this.comments = comments;
	}

	public int getJionnum() {
		return jionnum;
	}

	public void setJionnum(int jionnum) {
		this.jionnum = jionnum;
	}

	public String getVoteinfo() {
		return voteinfo;
	}

	public void setVoteinfo(String voteinfo) {
		this.voteinfo = voteinfo;
	}

	/** The author parsed from userinfo; null when it is empty. */
	public User getUserInfoBean() {
		// A new Gson and a new User are built on every call, so edits to the returned User are not
		// written back to userinfo. Text that is not valid JSON for a User makes fromJson throw
		// JsonSyntaxException.
		return new Gson().fromJson(userinfo, User.class);
	}

	/** The vote parsed from voteinfo; null when it is empty. */
	public VoteInfo getVoteInfoBean() {
		// The VoteInfo is parsed afresh on each call, so changing it does not change voteinfo.
		// Only setVoteinfo changes what later calls return.
		return new Gson().fromJson(voteinfo, VoteInfo.class);
	}
}
