/*
 * Extends BaseResponse with a NearList under result and an int total. It only holds whatever a
 * parser or caller sets.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

/**
 * A page of nearby or found users.
 */
public class NearListResponse extends BaseResponse {

	private NearList result;
	private int total;

	public NearList getResult() {
		return result;
	}

	public void setResult(NearList result) {
		this.result = result;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
