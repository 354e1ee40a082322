/*
 * Response whose result is a list of AttentionDetail entries, null until set.
 */
package com.calrafen.entity;

import java.util.List;

public class AttentiontResponse extends BaseResponse {
	private List<AttentionDetail> result;

	public List<AttentionDetail> getResult() {
		return result;
	}

	public void setResult(List<AttentionDetail> result) {
		this.result = result;
	}
}
