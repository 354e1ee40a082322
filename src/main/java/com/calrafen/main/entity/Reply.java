package com.calrafen.main.entity;

/**
 * A reply in a comment thread. The id is a long, but the user ids are strings, unlike
 * CommentReply, where touserid is a long. Fields are filled only through the setters and stay null
 * or zero until they are set.
 */
public class Reply{
	
	private long id;
	
	private String usernick;
	 
	private String userid;
	
	private String ctstr;
	
	private String cphoto;
	
	private String content2;
	
	private String touserid;
	
	private String tousernick;

	/**
	 * 评论id
	 * @return
	 */
	public long getId() {
		return id;
	}

	/**
	 * 评论id
	 * @param id
	 */
	public void setId(long id) {
		this.id = id;
	}

	/**
	 * 评论人姓名
	 * @return
	 */
	public String getUsernick() {
		return usernick;
	}

	/**
	 * 评论人姓名
	 * @param usernick
	 */
	public void setUsernick(String usernick) {
		this.usernick = usernick;
	}

	/**
	 * 评论人id
	 * @return
	 */
	public String getUserid() {
		return userid;
	}

	/**
	 * 评论人id
	 * @param userid
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}

	/**
	 * 评论时间
	 * @return
	 */
	public String getCtstr() {
		return ctstr;
	}

	/**
	 * 评论时间
	 * @param ctstr
	 */
	public void setCtstr(String ctstr) {
		this.ctstr = ctstr;
	}

	/**
	 * 评论人头像
	 * @return
	 */
	public String getCphoto() {
		return cphoto;
	}

	/**
	 * 评论人头像
	 * @param cphoto
	 */
	public void setCphoto(String cphoto) {
		this.cphoto = cphoto;
	}

	/**
	 * 评论内容
	 * @return
	 */
	public String getContent2() {
		return content2;
	}

	/**
	 * 评论内容
	 * @param content2
	 */
	public void setContent2(String content2) {
		this.content2 = content2;
	}

	/**
	 * 被回复人ID
	 * @return
	 */
	public String getTouserid() {
		return touserid;
	}

	/**
	 * 被回复人ID
	 * @param touserid
	 */
	public void setTouserid(String touserid) {
		this.touserid = touserid;
	}

	/**
	 * 被回复人名称
	 * @return
	 */
	public String getTousernick() {
		return tousernick;
	}

	/**
	 * 被回复人名称
	 * @param tousernick
	 */
	public void setTousernick(String tousernick) {
		this.tousernick = tousernick;
	}
	
}
