/*
 * Adds to BaseResponse a result list of User entries, read and written only through its getter and
 * setter.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.User;
import java.util.List;

/**
 * Members of a group.
 */
public class GroupMenberResponse extends BaseResponse {

	private List<User> result;

	public List<User> getResult() {
		return result;
	}

	public void setResult(List<User> result) {
		this.result = result;
	}
}
