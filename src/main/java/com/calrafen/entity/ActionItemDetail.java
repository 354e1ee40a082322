/*
 * Payload of one activity's detail: the activity and its detail record, the creator, top-level
 * comments with their replies, a separate comment count, the ids in checkUserids and an int join
 * flag. ActionItemResponse carries it as its result.
 */
package com.calrafen.entity;

import java.util.List;

/**
 * 活动详情实体类
 */
public class ActionItemDetail {

	/**
	 * Ids are boxed Integers, so contains with a Long argument never matches; convert a long id to
	 * int first.
	 */
	private List<Integer> checkUserids;
	
	public List<Integer> getCheckUserids() {
		return checkUserids;
	}
	public void setCheckUserids(List<Integer> checkUserids) {
		this.checkUserids = checkUserids;
	}
	private ActionItemActionDetail actionDetail;
	private ActionItemAction action;
	/**
	 * Set independently of comments; nothing here keeps it equal to comments.size().
	 */
	private int commentCount;
	private User creator;
	public User getCreator() {
		return creator;
	}
	public void setCreator(User creator) {
		this.creator = creator;
	}
	private List<ActionItemComments> comments;
	/**
	 * An int, not a boolean; its values are not checked here.
	 */
	private int isjion;
	public ActionItemActionDetail getActionDetail() {
		return actionDetail;
	}
	public void setActionDetail(ActionItemActionDetail actionDetail) {
		this.actionDetail = actionDetail;
	}
	public ActionItemAction getAction() {
		return action;
	}
	public void setAction(ActionItemAction action) {
		this.action = action;
	}
	
	public List<ActionItemComments> getComments() {
		return comments;
	}
	public void setComments(List<ActionItemComments> comments) {
		this.comments = comments;
	}
	public int getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}
	public int getIsjion() {
		return isjion;
	}
	public void setIsjion(int isjion) {
		this.isjion = isjion;
	}
		
	
	
}
