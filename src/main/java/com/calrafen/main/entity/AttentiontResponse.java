/*
 * Response type that adds a list of AttentionDetail entries as its result, set and read through
 * accessors.
 */
package com.calrafen.main.entity;

import java.util.List;

public class AttentiontResponse extends BaseResponse{

	private List<AttentionDetail> result;

	public List<AttentionDetail> getResult() {
		return result;
	}

	public void setResult(List<AttentionDetail> result) {
		this.result = result;
	}
	
}
