/*
 * Shared holder for a comment being composed: a cover photo, action name, parent id and the user
 * being replied to. getIntance lazily creates one static instance on first call, and setComment
 * can swap in another. init() fills the photo from the logged-in account's logo and clears the
 * reply target. A caller should call init before each new comment so values left over from an
 * earlier reply do not carry over.
 */
package com.calrafen.main.entity;

import com.calrafen.BaseApplication;
import com.calrafen.main.other.LoginInfo;

public class Comment {
	
	String cphoto;
	String actionname;
	public String getActionname() {
		return actionname;
	}
	public void setActionname(String actionname) {
		this.actionname = actionname;
	}
	public String getCphoto() {
		
		return cphoto;
		
	}
	 
	public void setCphoto(String cphoto) {
		
		this.cphoto = cphoto;
	}
	private static Comment comment;
	
	/**
	 * Returns the same instance on every call once created; getComment returns null until this or
	 * setComment has run.
	 */
	public static Comment getIntance(){
		
		if(comment == null){
			comment = new Comment();
		}
		return comment;
	}
	
	private long reuserid;
	
	private long pid;
	
	private String reusernick;


	public static Comment getComment() {
		return comment;
	}

	public static void setComment(Comment comment) {
		Comment.comment = comment;
	}

	public long getReuserid() {
		return reuserid;
	}

	public void setReuserid(long reuserid) {
		this.reuserid = reuserid;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public String getReusernick() {
		return reusernick;
	}

	public void setReusernick(String reusernick) {
		this.reusernick = reusernick;
	}

	/**
	 * Needs a logged-in account from LoginInfo, since getLogo is called straight on the returned
	 * account; pid and reuserid go back to 0 and the nick to empty.
	 */
	public void init() {
		setCphoto(LoginInfo.getInstance().getAccount(BaseApplication.getContext()).getLogo());
		setPid(0);
		setReuserid(0);
		setReusernick("");
	}
	
	

}
