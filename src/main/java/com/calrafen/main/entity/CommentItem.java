/*
 * Data holder for one comment. It holds the comment's own id, the parent comment id, the id of the
 * commented object, a user's id, nick and photo, a time text and content2.
 */
package com.calrafen.main.entity;

/**
 * One comment.
 */
public class CommentItem {

	/**
	 * Like pid, buildid and userid, this is a long that reads 0 until set.
	 */
	private long id;
	/** parent comment id */
	private long pid;
	/** id of the commented object */
	private long buildid;
	/**
	 * An int code stored as given; this class attaches no meaning to its values.
	 */
	private int fromtype;
	private long userid;
	private String usernick;
	private String cphoto;
	/** time text */
	private String ctstr;
	/**
	 * The text is held as given; nothing here trims or checks it.
	 */
	private String content2;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public long getBuildid() {
		return buildid;
	}

	public void setBuildid(long buildid) {
		this.buildid = buildid;
	}

	public int getFromtype() {
		return fromtype;
	}

	public void setFromtype(int fromtype) {
		this.fromtype = fromtype;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public String getUsernick() {
		return usernick;
	}

	public void setUsernick(String usernick) {
		this.usernick = usernick;
	}

	public String getCphoto() {
		return cphoto;
	}

	public void setCphoto(String cphoto) {
		this.cphoto = cphoto;
	}

	public String getCtstr() {
		return ctstr;
	}

	public void setCtstr(String ctstr) {
		this.ctstr = ctstr;
	}

	public String getContent2() {
		return content2;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}
}
