/*
 * Plain holder for one action: ids, name, place, start and end times, limits, contact, joined
 * users, and a linked topic. Each field sits behind a getter and setter with no checks. Several
 * fields are packed strings that callers split themselves, such as position and users. topicid is
 * a boxed Long, so it can be null, unlike the primitive ids, which default to 0.
 */
package com.calrafen.home.entity;

/**
 * An action (event).
 */
public class ActionItemAction {

	private long id;
	private long userid;
	private String name;
	/** sport type id */
	private String type;
	/** image URL */
	private String addtext;
	private String place;
	/** "lnt lat" */
	private String position;
	private String dist;
	private long stime;
	private long etime;
	private String sweek;
	/** -1: repeats weekly */
	private int addint;
	/** most people */
	private String num;
	private String rmb;
	private String cmobile;
	/** joined users, "|" + entries "nick:mobile:userid:logo" joined by "|" */
	private String users;
	private int keeps;
	/**
	 * This is a boxed Long, so unboxing it into a long throws NullPointerException when it was
	 * never set.
	 */
	private Long topicid;
	private String topicname;
	private String hxchatid;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAddtext() {
		return addtext;
	}

	public void setAddtext(String addtext) {
		this.addtext = addtext;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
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

	public long getStime() {
		return stime;
	}

	public void setStime(long stime) {
		this.stime = stime;
	}

	public long getEtime() {
		return etime;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}

	public String getSweek() {
		return sweek;
	}

	public void setSweek(String sweek) {
		this.sweek = sweek;
	}

	public int getAddint() {
		return addint;
	}

	public void setAddint(int addint) {
		this.addint = addint;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getRmb() {
		return rmb;
	}

	public void setRmb(String rmb) {
		this.rmb = rmb;
	}

	public String getCmobile() {
		return cmobile;
	}

	public void setCmobile(String cmobile) {
		this.cmobile = cmobile;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}

	public int getKeeps() {
		return keeps;
	}

	public void setKeeps(int keeps) {
		this.keeps = keeps;
	}

	public Long getTopicid() {
		return topicid;
	}

	public void setTopicid(Long topicid) {
		this.topicid = topicid;
	}

	public String getTopicname() {
		return topicname;
	}

	public void setTopicname(String topicname) {
		this.topicname = topicname;
	}

	public String getHxchatid() {
		return hxchatid;
	}

	public void setHxchatid(String hxchatid) {
		this.hxchatid = hxchatid;
	}
}
