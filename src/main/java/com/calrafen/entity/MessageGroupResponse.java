/*
 * Response whose result is a list of MessageResult entries, null until set.
 */
package com.calrafen.entity;

import java.util.List;

public class MessageGroupResponse extends BaseResponse{
    private  List<MessageResult> result;

	public List<MessageResult> getResult() {
		return result;
	}

	public void setResult(List<MessageResult> result) {
		this.result = result;
	}
}
