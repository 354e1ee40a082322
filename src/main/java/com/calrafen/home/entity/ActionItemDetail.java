/*
 * Bundles what is known about one action item: the checked users, the action and its detail, its
 * comments with a separate count, the creator and the int isjion. Each value sits in a plain field
 * behind a getter and setter pair, with no checks or derived values.
 */
package com.calrafen.home.entity;

import com.calrafen.main.entity.User;

import java.util.List;

public class ActionItemDetail {
	private List<CheckUser> checkUserids;
    private ActionItemActionDetail actionDetail;
	private ActionItemAction action;
	private List<ActionItemComments> comments;
	/**
	 * Set independently of comments, so nothing here keeps this count equal to the size of that
	 * list.
	 */
	private int commentCount;
	private User creator;
	/**
	 * No range is enforced here; it stays 0 until setIsjion is called.
	 */
	private int isjion;

	public List<CheckUser> getCheckUserids() {
		return checkUserids;
	}

	public void setCheckUserids(List<CheckUser> checkUserids) {
		this.checkUserids = checkUserids;
	}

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

	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}

	public int getIsjion() {
		return isjion;
	}

	public void setIsjion(int isjion) {
		this.isjion = isjion;
	}
}
