/*
 * Response type that carries an IdResponse as its typed result, exposed through a getter and
 * setter.
 */
package com.calrafen.main.entity;

public class SendWeiboResponse extends BaseResponse{

	private IdResponse result;

	public IdResponse getResult() {
		return result;
	}

	public void setResult(IdResponse result) {
		this.result = result;
	}
	
}
