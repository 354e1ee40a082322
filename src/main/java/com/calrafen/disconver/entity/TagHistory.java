/*
 * Plain holder for one tag record: the user's id, name and picture, the tag name, and a long
 * uptime. Each field sits behind a getter and setter with no checks, so reference fields may be
 * null and uptime zero when they are not set.
 */
package com.calrafen.disconver.entity;

/**
 * One tag given to a user.
 */
public class TagHistory {

	private String uid;
	private String uname;
	private String ulogo;
	private String tagname;
	private long uptime;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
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

	public String getTagname() {
		return tagname;
	}

	public void setTagname(String tagname) {
		this.tagname = tagname;
	}

	public long getUptime() {
		return uptime;
	}

	public void setUptime(long uptime) {
		this.uptime = uptime;
	}
}
