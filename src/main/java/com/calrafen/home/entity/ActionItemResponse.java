/*
 * Wraps a single ActionItemDetail as the result, on top of the shared base response fields.
 */
package com.calrafen.home.entity;

import com.calrafen.main.entity.BaseResponse;

public class ActionItemResponse extends BaseResponse {
	private ActionItemDetail result;

	public ActionItemDetail getResult() {
		return result;
	}

	public void setResult(ActionItemDetail result) {
		this.result = result;
	}
}
