/*
 * Response whose result is a single NoRead record.
 */
package com.calrafen.entity;

public class NoReadResponse extends BaseResponse {
	private NoRead result;

	public NoRead getResult() {
		return result;
	}

	public void setResult(NoRead result) {
		this.result = result;
	}

}
