/*
 * Response that adds one public, nullable Integer result to the fields it inherits from
 * BaseResponse.
 */
package com.calrafen.message.entity;

import com.calrafen.main.entity.BaseResponse;

public class GroupMemberCountResponse extends BaseResponse {

	public Integer result;

}
