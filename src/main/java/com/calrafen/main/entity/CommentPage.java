/*
 * Response type whose result is a list of ActionItemComments, one page of comments, read and set
 * through accessors.
 */
package com.calrafen.main.entity;

import com.calrafen.home.entity.ActionItemComments;

import java.util.List;

public class CommentPage extends BaseResponse{

	private List<ActionItemComments> result;

	public List<ActionItemComments> getResult() {
		return result;
	}

	public void setResult(List<ActionItemComments> result) {
		this.result = result;
	}
	
}
