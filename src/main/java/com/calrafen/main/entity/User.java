/*
 * Data holder for a user as the API answer carries it: ids, profile, sport, tags, location text,
 * score figures and levels. Because it is Serializable, it can travel in an Intent extra or a
 * Bundle. No serialVersionUID is declared, so the JVM derives one from the class shape, and
 * changing the fields changes that value.
 */
package com.calrafen.main.entity;

import java.io.Serializable;

/**
 * A user as the API returns it.
 */
public class User implements Serializable {

	/** coach level; above 0 for a coach */
	public int clevel;

	/**
	 * id, userid and uid are three separate keys, two longs and one String; nothing here links
	 * them.
	 */
	private long id;
	private long userid;
	/** push/chat id */
	private String uid;
	private String nick;
	private String logo;
	private String logoex;
	private String mobile;
	/**
	 * sex and age are ints here but text in Account.
	 */
	private int sex;
	private int age;
	private String job;
	/**
	 * The sport is an int here, while Account and NUser keep it as text.
	 */
	private int mylike;
	private String signstr;
	private String tag;
	/** JSON text with the bound qq and weibo accounts */
	private String sns;
	/** "lnt lat" */
	private String position;
	/**
	 * rscore is text, not a number, so any arithmetic needs a parse first.
	 */
	private String rscore;
	/**
	 * percent and ulevel are ints that read 0 until set.
	 */
	private int percent;
	private int ulevel;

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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getLogoex() {
		return logoex;
	}

	public void setLogoex(String logoex) {
		this.logoex = logoex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public int getMylike() {
		return mylike;
	}

	public void setMylike(int mylike) {
		this.mylike = mylike;
	}

	public String getSignstr() {
		return signstr;
	}

	public void setSignstr(String signstr) {
		this.signstr = signstr;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSns() {
		return sns;
	}

	public void setSns(String sns) {
		this.sns = sns;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getRscore() {
		return rscore;
	}

	public void setRscore(String rscore) {
		this.rscore = rscore;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getUlevel() {
		return ulevel;
	}

	public void setUlevel(int ulevel) {
		this.ulevel = ulevel;
	}
}
