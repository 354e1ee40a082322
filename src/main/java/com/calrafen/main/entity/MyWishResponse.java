/*
 * Response type whose result is one WishDetail from the wish package, exposed through a getter and
 * setter.
 */
package com.calrafen.main.entity;

import com.calrafen.wish.entity.WishDetail;

public class MyWishResponse extends BaseResponse{

	private WishDetail result;

	public WishDetail getResult() {
		return result;
	}

	public void setResult(WishDetail result) {
		this.result = result;
	}
	
}
