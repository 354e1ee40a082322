/*
 * Response whose result is one NearUser, not a NearList of users.
 */
package com.calrafen.entity;

public class NearResponse extends BaseResponse{
	private NearUser result;

	public NearUser getResult() {
		return result;
	}

	public void setResult(NearUser result) {
		this.result = result;
	}
	
	

}
