/*
 * Extends BaseResponse with a result list of Topic entries and an int total, exposed only through
 * plain getters and setters.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;
import java.util.List;

/**
 * A page of topics.
 */
public class GroupTopic extends BaseResponse {

	private List<Topic> result;
	private int total;

	public List<Topic> getResult() {
		return result;
	}

	public void setResult(List<Topic> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
