/*
 * Response extending BaseResponse that carries one TopicDetail as its result through a getter and
 * setter.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

public class TopicResponse extends BaseResponse {

	private TopicDetail result;

	public TopicDetail getResult() {
		return result;
	}

	public void setResult(TopicDetail result) {
		this.result = result;
	}

}
