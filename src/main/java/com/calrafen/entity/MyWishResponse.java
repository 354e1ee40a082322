/*
 * Response whose result is a single WishDetail record.
 */
package com.calrafen.entity;

public class MyWishResponse extends BaseResponse {
	private WishDetail result;

	public WishDetail getResult() {
		return result;
	}

	public void setResult(WishDetail result) {
		this.result = result;
	}
}
