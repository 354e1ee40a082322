/*
 * Carries an IdResponse as its result on top of the shared base response fields.
 */
package com.calrafen.home.entity;

import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.IdResponse;

public class AddActionResponse extends BaseResponse {
	private IdResponse result;

	public IdResponse getResult() {
		return result;
	}

	public void setResult(IdResponse result) {
		this.result = result;
	}
}
