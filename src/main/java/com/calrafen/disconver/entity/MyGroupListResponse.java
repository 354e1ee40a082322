/*
 * Response extending BaseResponse that carries one MyGroupList as its result through a getter and
 * setter.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

public class MyGroupListResponse extends BaseResponse {

	private MyGroupList result;

	public MyGroupList getResult() {
		return result;
	}

	public void setResult(MyGroupList result) {
		this.result = result;
	}

}
