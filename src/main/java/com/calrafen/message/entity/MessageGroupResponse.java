/*
 * Response whose result is a list of MessageResult entries, held by reference through a plain
 * getter and setter and possibly null.
 */
package com.calrafen.message.entity;

import com.calrafen.main.entity.BaseResponse;

import java.util.List;

public class MessageGroupResponse extends BaseResponse {
	private List<MessageResult> result;

	public List<MessageResult> getResult() {
		return result;
	}

	public void setResult(List<MessageResult> result) {
		this.result = result;
	}
}
