/*
 * Response type carrying a single MobileDetail as its result, read and set through accessors.
 */
package com.calrafen.main.entity;

public class MobileResponse extends BaseResponse{

	private MobileDetail result;

	public MobileDetail getResult() {
		return result;
	}

	public void setResult(MobileDetail result) {
		this.result = result;
	}
}
