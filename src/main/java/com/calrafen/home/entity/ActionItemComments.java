/*
 * Extends the shared comment type with a list of replies, so one object holds a comment and its
 * replies together.
 */
package com.calrafen.home.entity;

import com.calrafen.main.entity.CommentItem;
import com.calrafen.main.entity.CommentReply;

import java.util.List;

public class ActionItemComments extends CommentItem {
	private List<CommentReply> list;

	public List<CommentReply> getList() {
		return list;
	}

	public void setList(List<CommentReply> list) {
		this.list = list;
	}
}
