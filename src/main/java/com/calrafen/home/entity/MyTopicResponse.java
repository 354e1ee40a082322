/*
 * Adds to BaseResponse a result list of Topic entries, with only a getter and setter.
 */
package com.calrafen.home.entity;

import com.calrafen.disconver.entity.Topic;
import com.calrafen.main.entity.BaseResponse;
import java.util.List;

/**
 * Topics of a user.
 */
public class MyTopicResponse extends BaseResponse {

	private List<Topic> result;

	public List<Topic> getResult() {
		return result;
	}

	public void setResult(List<Topic> result) {
		this.result = result;
	}
}
