/*
 * Data holder for a user in list answers: profile fields, a distance, rank and score figures, and
 * an invited flag that the app sets itself. Some types differ from User: mylike is text where User
 * has an int, and sns is a parsed snsResponse object where User keeps JSON text.
 */
package com.calrafen.main.entity;

/**
 * A user in the nearby / search / ranking lists.
 */
public class NUser {

	/** coach level; above 0 for a coach */
	public int clevel;

	/**
	 * clevel, above, is a public field with no accessors, unlike the private fields from here on.
	 */
	private long id;
	private String nick;
	private String logo;
	private int sex;
	private int age;
	private String job;
	/** sport type id */
	private String mylike;
	private String signstr;
	/** distance in km as text */
	private String dist;
	private long uptime;
	/**
	 * percent, incscore and rank are ints that read 0 until set.
	 */
	private int percent;
	private int incscore;
	private int rank;
	private int ulevel;
	/**
	 * The bound accounts are held as a nested object, so they can be tested without parsing the
	 * JSON text that User and Account need.
	 */
	private snsResponse sns;
	/** set locally once invited */
	private boolean invited;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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

	public String getMylike() {
		return mylike;
	}

	public void setMylike(String mylike) {
		this.mylike = mylike;
	}

	public String getSignstr() {
		return signstr;
	}

	public void setSignstr(String signstr) {
		this.signstr = signstr;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public long getUptime() {
		return uptime;
	}

	public void setUptime(long uptime) {
		this.uptime = uptime;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public int getIncscore() {
		return incscore;
	}

	public void setIncscore(int incscore) {
		this.incscore = incscore;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getUlevel() {
		return ulevel;
	}

	public void setUlevel(int ulevel) {
		this.ulevel = ulevel;
	}

	public snsResponse getSns() {
		return sns;
	}

	public void setSns(snsResponse sns) {
		this.sns = sns;
	}

	public boolean isInvited() {
		return invited;
	}

	/**
	 * The flag is false for any new object and lives only in this instance.
	 */
	public void setInvited(boolean invited) {
		this.invited = invited;
	}
}
