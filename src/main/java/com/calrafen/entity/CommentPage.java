/*
 * Response whose result is one page of top-level comments, each holding its replies.
 */
package com.calrafen.entity;

import java.util.List;

public class CommentPage  extends BaseResponse{
	private List<ActionItemComments> result;

	public List<ActionItemComments> getResult() {
		return result;
	}

	public void setResult(List<ActionItemComments> result) {
		this.result = result;
	}
}
