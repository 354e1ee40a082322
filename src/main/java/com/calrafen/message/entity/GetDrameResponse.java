/*
 * Response that adds a single public string result to the fields it inherits from BaseResponse.
 */
package com.calrafen.message.entity;

import com.calrafen.main.entity.BaseResponse;

public class GetDrameResponse extends BaseResponse {
	public String result;
}
