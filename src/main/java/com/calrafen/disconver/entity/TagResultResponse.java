/*
 * Response extending BaseResponse whose result is a list of TagHistory entries, reached through a
 * getter and setter.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

import java.util.List;

public class TagResultResponse extends BaseResponse {

	private List<TagHistory> result;

	public List<TagHistory> getResult() {
		return result;
	}

	public void setResult(List<TagHistory> result) {
		this.result = result;
	}

}
