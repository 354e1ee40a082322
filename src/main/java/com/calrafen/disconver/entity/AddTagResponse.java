/*
 * Response type extending BaseResponse whose single result field carries one UserTag, read and
 * written through a getter and setter pair.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.UserTag;

public class AddTagResponse extends BaseResponse {

	private UserTag result;

	public UserTag getResult() {
		return result;
	}

	public void setResult(UserTag result) {
		this.result = result;
	}

}
