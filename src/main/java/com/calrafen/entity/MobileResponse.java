/*
 * Response whose result is a single MobileDetail record.
 */
package com.calrafen.entity;

public class MobileResponse extends BaseResponse {
	private MobileDetail result;

	public MobileDetail getResult() {
		return result;
	}

	public void setResult(MobileDetail result) {
		this.result = result;
	}
}
