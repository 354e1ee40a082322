/*
 * Data holder for one system message: a sender id and name, an int type, the content, details as
 * JSON text, a time string and a checked flag.
 */
package com.calrafen.main.entity;

/**
 * A system message of the message tab.
 */
public class SMessage {

	/** sender id */
	private long sid;
	private String sname;
	/**
	 * The type is stored as given; this class attaches no meaning to its values.
	 */
	private int type;
	private String content;
	/** JSON text with the details */
	private String jsoninfo;
	/** time text that java.util.Date(String) parses, e.g. 2015/06/01 14:30:00 */
	private String uptime;
	private boolean ischecked;

	public long getSid() {
		return sid;
	}

	public void setSid(long sid) {
		this.sid = sid;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getJsoninfo() {
		return jsoninfo;
	}

	public void setJsoninfo(String jsoninfo) {
		this.jsoninfo = jsoninfo;
	}

	public String getUptime() {
		return uptime;
	}

	public void setUptime(String uptime) {
		this.uptime = uptime;
	}

	/**
	 * This is the bean-style name for the boolean field ischecked, hence the doubled "is"; the
	 * flag is false until set.
	 */
	public boolean isIschecked() {
		return ischecked;
	}

	public void setIschecked(boolean ischecked) {
		this.ischecked = ischecked;
	}
}
