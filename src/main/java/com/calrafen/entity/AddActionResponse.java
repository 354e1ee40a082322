/*
 * Response to creating an activity; its result carries an IdResponse.
 */
package com.calrafen.entity;

public class AddActionResponse extends BaseResponse {
   private IdResponse result;

public IdResponse getResult() {
	return result;
}

public void setResult(IdResponse result) {
	this.result = result;
}
   
}
