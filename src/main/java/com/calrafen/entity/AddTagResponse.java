/*
 * Response carrying the single UserTag produced by adding a tag.
 */
package com.calrafen.entity;

public class AddTagResponse extends BaseResponse {
	
	private UserTag result;

	public UserTag getResult() {
		return result;
	}

	public void setResult(UserTag result) {
		this.result = result;
	}

}
