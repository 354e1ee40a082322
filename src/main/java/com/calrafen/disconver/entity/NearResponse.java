/*
 * Response extending BaseResponse that carries a single NearUser, not a NearList, as its result.
 */
package com.calrafen.disconver.entity;

import com.calrafen.main.entity.BaseResponse;

public class NearResponse extends BaseResponse {

	private NearUser result;

	public NearUser getResult() {
		return result;
	}

	public void setResult(NearUser result) {
		this.result = result;
	}

}
