/*
 * Response whose result is a MyGroupList holding two group lists.
 */
package com.calrafen.entity;

public class MyGroupListResponse extends BaseResponse {
     private MyGroupList result;
     
	public MyGroupList getResult() {
		return result;
	}

	public void setResult(MyGroupList result) {
		this.result = result;
	}
}
