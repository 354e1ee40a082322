/*
 * Carries a list of GroupTeam entries under result and an int total, on top of the BaseResponse
 * fields. It has getters and setters only.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;
import java.util.ArrayList;

/**
 * A page of groups.
 */
public class GroupListResponse extends BaseResponse {

	private ArrayList<GroupTeam> result;
	private int total;

	public ArrayList<GroupTeam> getResult() {
		return result;
	}

	public void setResult(ArrayList<GroupTeam> result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
