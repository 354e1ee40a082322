/*
 * Response whose result is one activity's ActionItemDetail payload.
 */
package com.calrafen.entity;

/**
 * 活动详情
 */
public class ActionItemResponse extends BaseResponse{
	
	private ActionItemDetail result;
	
	public ActionItemDetail getResult() {
		return result;
	}
	public void setResult(ActionItemDetail result) {
		this.result = result;
	}

	
	
}
