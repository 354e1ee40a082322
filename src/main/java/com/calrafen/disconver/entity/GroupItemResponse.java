/*
 * Response extending BaseResponse that carries one GroupDetail as its result through a getter and
 * setter.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

public class GroupItemResponse extends BaseResponse {

	private GroupDetail result;

	public GroupDetail getResult() {
		return result;
	}

	public void setResult(GroupDetail result) {
		this.result = result;
	}

}
