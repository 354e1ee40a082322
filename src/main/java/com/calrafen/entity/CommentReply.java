/*
 * A reply: CommentItem's fields plus the target user. touserid is a long here, whereas Reply
 * stores it as a String.
 */
package com.calrafen.entity;

public class CommentReply extends CommentItem {

	private long touserid;
	private String tousernick;
	
	public long getTouserid() {
		return touserid;
	}
	public void setTouserid(long touserid) {
		this.touserid = touserid;
	}
	public String getTousernick() {
		return tousernick;
	}
	public void setTousernick(String tousernick) {
		this.tousernick = tousernick;
	}
}
