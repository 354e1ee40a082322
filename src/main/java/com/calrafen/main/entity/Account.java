/*
 * Plain data holder for the signed-in account, as the log-in answer carries it, reached only
 * through getter and setter pairs. Text fields stay null and numbers stay 0 until they are set.
 * Sex and age are held as text here, and the sport type lives in one field reached under two
 * accessor names.
 */
package com.calrafen.main.entity;

/**
 * The signed-in account, kept by LoginInfo in shared preferences.
 */
public class Account {

	/**
	 * id and userid are kept as two separate longs; nothing here ties one to the other.
	 */
	private long id;
	private long userid;
	/** log-in name */
	private String name;
	private String password;
	private String nick;
	private String logo;
	private String logoex;
	private String mobile;
	/**
	 * Sex and age are text here, while User and NUser keep them as ints, so copying between these
	 * types needs a conversion.
	 */
	private String sex;
	private String age;
	private String job;
	private String info;
	private String signstr;
	/** sport type id */
	private String like;
	private String tag;
	/** JSON text with the bound qq and weibo accounts */
	private String sns;
	private String rscore;
	/** "lnt lat" */
	private String position;
	private String city;
	/** chat user name */
	private String imName;
	private String loginType;
	private String thirdId;
	/**
	 * This is 0.0 until set, so an account never given a location reads latitude and longitude
	 * both as 0.
	 */
	private double lat;
	private double lnt;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSignstr() {
		return signstr;
	}

	public void setSignstr(String signstr) {
		this.signstr = signstr;
	}

	public String getLike() {
		return like;
	}

	/**
	 * setLike and setMylike write the same field, so a value set through one is what the other
	 * getter returns.
	 */
	public void setLike(String like) {
		this.like = like;
	}

	/** The same sport as getLike(): the account keeps it under one name. */
	public String getMylike() {
		return like;
	}

	/**
	 * This is another name for setLike; whichever of the two runs last decides the stored sport.
	 */
	public void setMylike(String mylike) {
		this.like = mylike;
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

	public String getRscore() {
		return rscore;
	}

	public void setRscore(String rscore) {
		this.rscore = rscore;
	}

	public String getPosition() {
		return position;
	}

	/**
	 * Stores the text as given; lat and lnt are not derived from it, so each must be set on its
	 * own to stay in step.
	 */
	public void setPosition(String position) {
		this.position = position;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getImName() {
		return imName;
	}

	public void setImName(String imName) {
		this.imName = imName;
	}

	public String getLoginType() {
		return loginType;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public String getThirdId() {
		return thirdId;
	}

	public void setThirdId(String thirdId) {
		this.thirdId = thirdId;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLnt() {
		return lnt;
	}

	public void setLnt(double lnt) {
		this.lnt = lnt;
	}

	/**
	 * The level is an int and reads 0 until set.
	 */
	public int getUlevel() {
		return ulevel;
	}

	public void setUlevel(int ulevel) {
		this.ulevel = ulevel;
	}
}
