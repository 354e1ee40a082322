/*
 * Extends BaseResponse with an ArrayList of NUser entries under result, with only a plain getter
 * and setter.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;
import com.calrafen.main.entity.NUser;
import java.util.ArrayList;

/**
 * Users of the day.
 */
public class NearListTodayResponse extends BaseResponse {

	private ArrayList<NUser> result;

	public ArrayList<NUser> getResult() {
		return result;
	}

	public void setResult(ArrayList<NUser> result) {
		this.result = result;
	}
}
