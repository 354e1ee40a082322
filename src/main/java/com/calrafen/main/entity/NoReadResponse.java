/*
 * Response type carrying a single NoRead object as its typed result.
 */
package com.calrafen.main.entity;

public class NoReadResponse extends BaseResponse{

	private NoRead result;

	public NoRead getResult() {
		return result;
	}

	public void setResult(NoRead result) {
		this.result = result;
	}
	
}
