/*
 * Response type whose result is a TagList from the disconver package, read and set through
 * accessors.
 */
package com.calrafen.main.entity;

import com.calrafen.disconver.entity.TagList;

public class UserTagResponse extends BaseResponse{

	private TagList result;

	public TagList getResult() {
		return result;
	}

	public void setResult(TagList result) {
		this.result = result;
	}
	
}
